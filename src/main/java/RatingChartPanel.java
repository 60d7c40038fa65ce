/*
 * Draws a rating history chart inside a 20-pixel margin: horizontal grid lines scaled to the
 * rating range, vertical time lines labelled for the chosen time unit, rating labels every 100
 * points, and finally the samples joined as a polyline. setData installs the samples, time bounds,
 * rating range and unit, then repaints. paintComponent recomputes every scale from those fields on
 * each paint, and formatDateLabel turns a tick index into a weekday, day, month or year label.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

public final class RatingChartPanel
  extends JPanel
{
  private static final Color LINE_COLOR = new Color(250, 0, 100);
  private static final Stroke DASH_STROKE =
    new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1, new float[] { 6, 4 }, 0);

  private int timeUnit = 0;
  private float maxValue = 1600;
  private float minValue = 1400;
  private long startTime;
  /**
   * paintComponent divides by timeSpan − startTime, so this value serves as the time at the right
   * edge.
   */
  private long timeSpan = 86400000 * 7;
  // Empty until setData, so a panel painted before it draws the grid alone.
  private List samples = new ArrayList();
  /**
   * The calendar is shared by all panels; formatDateLabel locks it because it changes the calendar
   * for every label.
   */
  private static Calendar calendar = Calendar.getInstance();

  public final void setData(List list, long start, long span, float min, 
                            float max, int unit)
  {
    // Each element must be an Object[] whose [0] is a Long timestamp and [1] a Float rating, as
    // paintComponent casts them; the given list itself is kept.
    samples = list;
    startTime = start;
    timeSpan = span;
    minValue = min == 10000 ? 1400 : min;
    maxValue = max == -10000 ? 1500 : max;
    timeUnit = unit;

    repaint();
  }

  public final void paintComponent(Graphics g)
  {
    int h = getSize().height - 40, w = getSize().width - 40;

    try
    {
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       RenderingHints.VALUE_ANTIALIAS_ON);
      super.paintComponent(g);

      // The range is widened to whole hundreds: min 1437 and max 1562 give 1400 to 1600, and with
      // h = 360 that makes scaleY 1.8 with grid lines every 10 points.
      int lowest = (int)(minValue / 100) * 100, highest = (int)(maxValue / 100) * 100 + 100;
      // vertical pixels per rating point
      float scaleY = (float)h / (highest - lowest);
      // Steps of 10, 25 or 50 points keep grid lines more than 12 pixels apart at their scales;
      // coarser scales fall back to 100.
      int incr = scaleY > 1.2 ? 10 : scaleY > 0.8 ? 25 : scaleY > 0.4 ? 50 : 100;

      for (int y, i = lowest; i <= highest; i += incr)
      {
        g.setColor(Color.gray);
        y = (int)(h + 20 - (i - lowest) * scaleY);
        g.drawLine(20, y, w + 20, y);
      }

      // Number of vertical intervals across the width; an unknown unit leaves 1.
      int nrDays = 1;
      switch (timeUnit)
      {
        case 0: nrDays =  7; break;
        case 1: nrDays = 31; break;
        case 2: nrDays = 12; break;
        case 3: nrDays = 14; break;
        case 4: nrDays = 5; break;
        case 5: nrDays = 10; break;
      }

      int labelCounter = 0;
      int size = getFont().getSize();
      int y = h + 20;
      double incrX = (double)w / nrDays;
      // Lines mark each interval's left edge: with w = 700 and 7 intervals they fall at x = 20
      // through 620 with labels 0 to 6, the +1 absorbs rounding so the last one is kept, and the
      // right edge gets its own line below.
      for (double i = 20; i + incrX <= w + 20 + 1; i += incrX)
      {
        int x = (int)i;

        g.setColor(Color.gray);
        g.drawLine(x, 20, x, y);

        g.setColor(Color.blue);
        g.drawString(formatDateLabel(labelCounter++, startTime, timeUnit), x + 1, y + size + 1);
      }

      g.setColor(Color.gray);
      g.drawLine(w + 20, 20, w + 20, h + 20);

      // A rating label every 100 points, placed 2 pixels right of the left margin and 2 above its
      // grid line.
      for (int i = lowest; i <= highest; i += 100)
      {
        g.setColor(Color.darkGray);
        g.drawString(String.valueOf(i), 20 + 2,
          (int)(y - (i - lowest) * scaleY) - 2);
      }

      Polygon p = new Polygon();
      // Example: a sample halfway between startTime and timeSpan lands at x = 20 + w/2; each
      // rating is truncated to an int before scaling.
      float scaleX = (float)w / (timeSpan - startTime);
      // Samples are walked from last to first, so the polygon's first point is the list's last
      // sample.
      for (int k = samples.size() - 1; k >= 0; --k)
      {
        Object[] o = (Object[])samples.get(k);
        Point point = new Point((int)(
          (((Long)o[0]).longValue() - startTime) * scaleX),
          ((Float)o[1]).intValue());
        p.addPoint(point.x + 20,
          (int)(h - (point.y - lowest) * scaleY + 20));
      }

      if (p.npoints > 0)
      {
        g.setColor(LINE_COLOR);
        ((Graphics2D)g).drawPolyline(p.xpoints, p.ypoints, p.npoints);

        ((Graphics2D)g).setStroke(DASH_STROKE);
        // The dash stroke is set only after the solid polyline is drawn; it runs horizontally from
        // the left margin to the polygon's first point, at that point's height.
        g.drawLine(20, p.ypoints[0], p.xpoints[0], p.ypoints[0]);
      }
    }
    catch (NullPointerException npe)
    {
      // A null list or field stops painting early and leaves whatever was already drawn.
      npe.printStackTrace();
    }
  }

  private static final String formatDateLabel(int labelCounter, long start, int timeUnit)
  {
    // The calendar is reset to start and moved labelCounter units; with unit 0, a start on a
    // Friday and a counter of 2, the label is Sunday.
    synchronized (calendar)
    {
      calendar.setTime(new Date(start));

      switch (timeUnit)
      {
        case 0: // days, incr = 1 day
          calendar.add(Calendar.DAY_OF_WEEK, labelCounter);

          switch (calendar.get(Calendar.DAY_OF_WEEK))
          {
            case Calendar.SUNDAY:
              return "Sunday";
            case Calendar.MONDAY:
              return "Monday";
            case Calendar.TUESDAY:
              return "Tuesday";
            case Calendar.WEDNESDAY:
              return "Wednesday";
            case Calendar.THURSDAY:
              return "Thursday";
            case Calendar.FRIDAY:
              return "Friday";
            case Calendar.SATURDAY:
              return "Saturday";

            default:
              return "";
          }
        case 1: // monthly, incr = 1 day
          calendar.add(Calendar.DAY_OF_MONTH, labelCounter);
          return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

        case 2: // yearly, incr = 1 month
          calendar.add(Calendar.MONTH, labelCounter);

          switch (calendar.get(Calendar.MONTH))
          {
            case Calendar.JANUARY:
              return "Jan";
            case Calendar.FEBRUARY:
              return "Feb";
            case Calendar.MARCH:
              return "Mar";
            case Calendar.APRIL:
              return "Apr";
            case Calendar.MAY:
              return "May";
            case Calendar.JUNE:
              return "Jun";
            case Calendar.JULY:
              return "Jul";
            case Calendar.AUGUST:
              return "Aug";
            case Calendar.SEPTEMBER:
              return "Sep";
            case Calendar.OCTOBER:
              return "Oct";
            case Calendar.NOVEMBER:
              return "Nov";
            case Calendar.DECEMBER:
              return "Dec";

            default:
              return "";
          }
        case 3: // 14 days, incr = 1 day
          calendar.add(Calendar.DAY_OF_WEEK, labelCounter);

          switch (calendar.get(Calendar.DAY_OF_WEEK))
          {
            case Calendar.SUNDAY:
              return "Sun";
            case Calendar.MONDAY:
              return "Mon";
            case Calendar.TUESDAY:
              return "Tue";
            case Calendar.WEDNESDAY:
              return "Wed";
            case Calendar.THURSDAY:
              return "Thu";
            case Calendar.FRIDAY:
              return "Fri";
            case Calendar.SATURDAY:
              return "Sat";

            default:
              return "";
          }
        case 4: // 5 years, incr = 1 year
        case 5: // 10 years, incr = 1 year
          // The 5- and 10-interval views both label successive years from the start year.
          calendar.add(Calendar.YEAR, labelCounter);
          return Integer.toString(calendar.get(Calendar.YEAR));

        default:
          return "";
      }
    }
  }
}
