/**
 * This class contains the different variants of FIBS protocol supported by this client.
 * New subsets of variants from the existing ones can be easily created using static instances.
 */
public final class Variant {
  
  /**
   * The java.fibs 2001 variant of the FIBS protocol
   */
  public static final Variant javaFibs2001 = new Variant('!', "JavaFIBS 2001");
  
  /** All known variants, extend this array to create a whole new set. */
  private static final Variant [] knownTypes = { 
    javaFibs2001,
    new Variant('"', "JavaFIBS Applet"),
    new Variant('#', "JavaFIBS"),
    new Variant('$', "JavaFIBS (Reserved)"),
    new Variant('%', "JavaFIBS (Reserved)"),
    new Variant('&', "JavaFIBS (Reserved)"),
    new Variant('\'', "JavaFIBS (Reserved)"),
    new Variant('x', "JavaCLIPLib"),
    new Variant('D', "Delfibs"),
    new Variant('2', "TourneyBot")
  };
  
  private final char code;
  private final String description;
  
  /**
   * The constructor is private, so only the instances declared in this class exist.
   */
  private Variant(char newCode, String newDescription) {
    description = newDescription;
    code = newCode;
  }
  
  /**
   * Convertes a FIBS protocol variant code into a variant
   * @param variant code of the protocol variant
   * @return a variant object created from that code. If the code is unknown the default javafibs 2001 variant is returned.
   */
  protected static Variant fromCode(char variant) {
    // knownTypes holds javaFibs2001, which must stay declared above it. Static fields initialize
    // in text order, so reordering would put null into the array. The first match wins, and
    // unknown codes return javaFibs2001, never null.
    for (int i = 0; i < knownTypes.length; i++) {
      if (knownTypes[i].code == variant) {
        return knownTypes[i];
      }
    }
    return javaFibs2001;
  }
  
  /**
   * Gets the FIBS protocol variant code of this variant
   * @return the variant code
   */
  public final char getCode() {
    return this.code;
  }
  
  /**
   * Gets the description of this variant
   * @return description of this variant 
   */
  public final String getDescription() {
    return this.description;
  }
  
  /**
   * Only the code is compared, so two variants with different descriptions but the same code are
   * equal.
   */
  public final boolean equals(Object variant) {
    if (this == variant) {
      return true;
    }
    if (!(variant instanceof Variant)) {
      return false;
    }
    if (((Variant)variant).code == this.code) {
      return true;
    }
    return false;
  }
  
}
