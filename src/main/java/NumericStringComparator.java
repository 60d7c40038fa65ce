/*
 * Orders strings by their integer value, so "10" sorts after "2" (10 − 2 = 8); when either
 * argument is not a string or not a number, the pair compares as equal.
 */
import java.util.Comparator;

final class NumericStringComparator
implements Comparator
{
  public final int compare(Object a, Object b)
  {
    try
    {
      return Integer.parseInt((String)a) - Integer.parseInt((String)b);
    }
    catch (ClassCastException cce)
    {
      return 0;
    }
    catch (NumberFormatException nfe)
    {
      return 0;
    }
  }
}
