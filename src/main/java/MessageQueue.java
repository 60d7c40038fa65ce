/*
 * Thread-safe two-priority queue of strings: enqueue appends to the urgent or the normal list and
 * wakes waiting readers, and dequeue returns the oldest urgent message before any normal one. When
 * both lists are empty, dequeue waits up to 20 minutes (1,200,000 ms) and returns an empty string
 * on timeout or interrupt.
 */
import java.util.ArrayList;
import java.util.List;

public final class MessageQueue
{
  private List urgentMessages = new ArrayList();
  private List normalMessages = new ArrayList();

  public final synchronized void enqueue(String s, boolean b)
  {
    if (b)
      urgentMessages.add(s);
    else
      normalMessages.add(s);

    notifyAll();
  }

  public final synchronized String dequeue()
  {
    String s = "";

    try
    {
      if (urgentMessages.isEmpty() && normalMessages.isEmpty())
        wait(20 * 60 * 1000);

      if (!urgentMessages.isEmpty())
        s = (String)urgentMessages.remove(0);
      else
        if (!normalMessages.isEmpty())
          s = (String)normalMessages.remove(0);
        else
          s = "";
    }
    catch (InterruptedException e) {}

    return s;
  }
}
