/*
 * Builds a modal two-tab statistics window for the user named by settings.lastUser: a Matches tab
 * of played/won/lost/win-rate figures and a Rating tab with a graph and high, low and current
 * values. The constructor loads the rating history and the session list once through MatchStore,
 * lays out both tabs, fills the first figures and centres the dialog on its parent. The dialog is
 * its own listener for the timespan buttons, the View last button, the opponent list, the length
 * combo and both sliders. Each handler recomputes only the panels its control affects by
 * rescanning the in-memory session list from index 0. That makes the head of the list count as the
 * most recent match. Rating figures come from updateTimespan, which filters the history to a time
 * window and hands the result to RatingChartPanel.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog implements all four listener interfaces itself, so each handler has to tell its
 * controls apart by comparing the event source with the stored component fields.
 */
public final class RatingStatsDialog extends JDialog implements ActionListener, ItemListener, ChangeListener, ListSelectionListener {
    private JTabbedPane tabs;
    /**
     * Sessions loaded by MatchStore. The update methods count entries whose flagged field is set
     * as wins, and match the name field against the opponent list and the losses field against the
     * length combo and slider.
     */
    private List<Session> matches;
    /**
     * Taken from settings.lastUser. It is used only in panel titles and passed on to
     * MatchResultsDialog.
     */
    private String playerName;
    /**
     * Holds Object[] entries with a Long timestamp at index 0 and a Float rating at index 1. The
     * entry at index 0 supplies the current rating, and updateTimespan may insert a two-field
     * entry there.
     */
    private List ratingHistory;

    private JPanel ratingPanel;
    private JRadioButton yearButton, monthButton, weekButton, fortnightButton;
    private JRadioButton fiveYearButton, decadeButton;
    private JPanel timespanPanel;
    private ButtonGroup timespanGroup;
    /**
     * Receives the filtered rating entries, the window bounds, min, max and the timespan code from
     * each updateTimespan call.
     */
    private RatingChartPanel ratingGraph;
    private JPanel graphPanel;
    private JPanel hiLoPanel;
    private JLabel highLabel, highValue, lowLabel, lowValue;
    /**
     * Shows the rating of history entry 0 whatever timespan is chosen, or "N/A" when the history
     * is empty.
     */
    private JLabel currentValue;

    private JPanel matchesPanel;
    private JPanel opponentsPanel;
    private JPanel lengthSliderPanel;
    private JPanel lastSliderPanel;
    /**
     * Filled once from opponentNames. Selecting an opponent drives every "vs" panel and enables
     * View last.
     */
    private JList opponentList;
    /**
     * Range 0–99. Its value, turned into text, is compared with Session.losses by the length
     * methods, so a length only matches when that text is equal.
     */
    private JSlider lengthSlider;
    /**
     * Range 0–100, starting at 10. It caps how many matching sessions the "Last" panels and View
     * last look at. At 0 the count methods find nothing, while View last treats 0 as no limit.
     */
    private JSlider lastSlider;
    /**
     * Built on the lengthNames Vector. Only its SELECTED events are handled, and it is set to null
     * whenever a new opponent is chosen.
     */
    private JComboBox lengthCombo;
    /**
     * Distinct opponent names in case-insensitive order. The list component gets an array copy, so
     * changes to this list after construction are not shown.
     */
    private java.util.List<String> opponentNames;
    /**
     * Distinct length values, first for all sessions and later rewritten by valueChanged and
     * updateOpponentLast to the lengths seen against the selected opponent.
     */
    private Vector lengthNames;
    private JScrollPane opponentScroll;
    private JPanel lengthPanel;
    /**
     * Disabled until an opponent is selected, because its handler filters sessions by
     * opponentList.getSelectedValue().
     */
    private JButton viewLastButton;
    private JPanel resultsPanel;
    /**
     * Holds the whole-history figures: vs All from updateTotals and vs Opponent from valueChanged.
     */
    private JPanel totalPanel;
    // vs All
    private JPanel allTotalsPanel;
    /**
     * Paired label and value cells for the vs All totals. Only the value labels change after
     * construction.
     */
    private JLabel allPlayedLabel, allPlayedValue;
    private JLabel allWonLabel, allWonValue;
    private JLabel allLostLabel, allLostValue;
    private JLabel allWinRateLabel, allWinRateValue;
    // vs Opponent
    private JPanel opponentTotalsPanel;
    private JLabel opponentPlayedLabel, opponentPlayedValue;
    private JLabel opponentWonLabel, opponentWonValue;
    private JLabel opponentLostLabel, opponentLostValue;
    private JLabel opponentWinRateLabel, opponentWinRateValue;

    /**
     * Titled "Length N" by updateLengthStats. It holds the all-opponent and selected-opponent
     * figures for one length over the whole history.
     */
    private JPanel lengthTotalsPanel;
    // Vs All
    private JPanel lengthAllPanel;
    private JLabel lengthAllPlayedLabel, lengthAllPlayedValue;
    private JLabel lengthAllWonLabel, lengthAllWonValue;
    private JLabel lengthAllLostLabel, lengthAllLostValue;
    private JLabel lengthAllWinRateLabel, lengthAllWinRateValue;
    // vs Opponent
    private JPanel lengthOpponentPanel;
    private JLabel lengthOpponentPlayedLabel, lengthOpponentPlayedValue;
    private JLabel lengthOpponentWonLabel, lengthOpponentWonValue;
    private JLabel lengthOpponentLostLabel, lengthOpponentLostValue;
    private JLabel lengthOpponentWinRateLabel, lengthOpponentWinRateValue;

    /**
     * Titled "Last N" by updateLastMatches. Its inner panels are filled by updateLastMatches and
     * updateOpponentLast.
     */
    private JPanel lastTotalsPanel;
    // vs All
    private JPanel lastAllPanel;
    private JLabel lastAllPlayedLabel, lastAllPlayedValue;
    private JLabel lastAllWonLabel, lastAllWonValue;
    private JLabel lastAllLostLabel, lastAllLostValue;
    private JLabel lastAllWinRateLabel, lastAllWinRateValue;
    // vs opponent
    private JPanel lastOpponentPanel;
    private JLabel lastOpponentPlayedLabel, lastOpponentPlayedValue;
    private JLabel lastOpponentWonLabel, lastOpponentWonValue;
    private JLabel lastOpponentLostLabel, lastOpponentLostValue;
    private JLabel lastOpponentWinRateLabel, lastOpponentWinRateValue;

    /**
     * Its title combines the last-N cap and the length. Its inner panels are filled by
     * updateLengthLast and updateOpponentLengthLast.
     */
    private JPanel lastLengthTotalsPanel;
    // vs All
    private JPanel lastLengthAllPanel;
    private JLabel lastLengthAllPlayedLabel, lastLengthAllPlayedValue;
    private JLabel lastLengthAllWonLabel, lastLengthAllWonValue;
    private JLabel lastLengthAllLostLabel, lastLengthAllLostValue;
    private JLabel lastLengthAllWinRateLabel, lastLengthAllWinRateValue;
    // vs Opponent
    private JPanel lastLengthOpponentPanel;
    private JLabel lastLengthOpponentPlayedLabel, lastLengthOpponentPlayedValue;
    private JLabel lastLengthOpponentWonLabel, lastLengthOpponentWonValue;
    private JLabel lastLengthOpponentLostLabel, lastLengthOpponentLostValue;
    private JLabel lastLengthOpponentWinRateLabel, lastLengthOpponentWinRateValue;

    /**
     * Order matters here. Data is loaded before any panel is built, the rating widgets exist
     * before the first updateTimespan, and buildComponents must run before updateTotals and
     * updateLastMatches because those write into labels it creates.
     */
    public RatingStatsDialog(Frame parent, ClientSettings settings) {
        super(parent, "Statistics", true);

        // The player name only labels the panels. Which data is shown is decided by the settings
        // handed to MatchStore.
        this.playerName = settings.lastUser;
        this.ratingHistory = new ArrayList();

        // The ArrayList created just above is replaced here by whatever MatchStore returns for
        // these settings.
        this.ratingHistory = MatchStore.loadRatings(settings);
        this.matches = MatchStore.loadMatches(settings);

        // Rating stuff
        this.ratingPanel = new JPanel(new GridBagLayout());
        this.ratingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Rating statistics for " + this.playerName));

        // Six rows, one per timespan button, added in the same order as they join the group.
        this.timespanPanel = new JPanel(new GridLayout(6, 1));
        this.timespanPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Timespan"));
        this.timespanPanel.setPreferredSize(new Dimension(100, 110));
        this.yearButton = new JRadioButton("Year");
        // Clicking a timespan button does not take keyboard focus from other components.
        this.yearButton.setRequestFocusEnabled(false);
        this.monthButton = new JRadioButton("Month");
        this.monthButton.setRequestFocusEnabled(false);
        this.weekButton = new JRadioButton("Week");
        this.weekButton.setRequestFocusEnabled(false);
        this.fortnightButton = new JRadioButton("Fortnight");
        this.fortnightButton.setRequestFocusEnabled(false);
        this.fiveYearButton = new JRadioButton("Fiveyear");
        this.fiveYearButton.setRequestFocusEnabled(false);
        this.decadeButton = new JRadioButton("Decade");
        this.decadeButton.setRequestFocusEnabled(false);
        // The group keeps at most one timespan selected. None is selected until
        // weekButton.setSelected near the end of the constructor.
        this.timespanGroup = new ButtonGroup();
        this.timespanGroup.add(this.weekButton);
        this.timespanGroup.add(this.fortnightButton);
        this.timespanGroup.add(this.monthButton);
        this.timespanGroup.add(this.yearButton);
        this.timespanGroup.add(this.fiveYearButton);
        this.timespanGroup.add(this.decadeButton);
        this.timespanPanel.add(this.weekButton);
        this.timespanPanel.add(this.fortnightButton);
        this.timespanPanel.add(this.monthButton);
        this.timespanPanel.add(this.yearButton);
        this.timespanPanel.add(this.fiveYearButton);
        this.timespanPanel.add(this.decadeButton);

        // "N/A" stays only when the rating history is empty. Otherwise updateTimespan overwrites
        // it.
        this.currentValue = new JLabel("N/A", SwingConstants.LEFT);
        this.currentValue.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Current"));
        this.currentValue.setPreferredSize(new Dimension(100, 40));

        this.hiLoPanel = new JPanel(new GridBagLayout());
        this.hiLoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Hi-Lo"));
        this.hiLoPanel.setPreferredSize(new Dimension(100, 70));
        this.highLabel = new JLabel("High:", SwingConstants.LEFT);
        this.highValue = new JLabel("N/A", SwingConstants.RIGHT);
        this.lowLabel = new JLabel("Low:", SwingConstants.LEFT);
        this.lowValue = new JLabel("N/A", SwingConstants.RIGHT);
        // The Hi-Lo panel is a two-column grid of label cells beside value cells. The value cells
        // start as "N/A" until updateTimespan fills them.
        PlayerInfo.addGridCell(this.hiLoPanel, this.highLabel,  0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.hiLoPanel, this.highValue,  1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.hiLoPanel, this.lowLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.hiLoPanel, this.lowValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // The chart needs no data at construction; setData supplies it on every timespan change.
        this.ratingGraph = new RatingChartPanel();
        this.graphPanel = new JPanel(new GridBagLayout());
        this.graphPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Rating graph"));
        PlayerInfo.addGridCell(this.graphPanel, this.ratingGraph, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 10, 10, 10, 10);

        PlayerInfo.addGridCell(this.ratingPanel, this.timespanPanel,   0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.ratingPanel, this.currentValue,     0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.ratingPanel, this.hiLoPanel,        0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.ratingPanel, this.graphPanel,       1, 0, 1, 3, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 0, 0, 0, 0);

        // The first fill runs before the button listeners are attached, so it is not triggered
        // through actionPerformed.
        updateTimespan(0);

        // All six buttons share actionPerformed, which maps each source to its timespan code.
        this.yearButton.addActionListener(this);
        this.monthButton.addActionListener(this);
        this.weekButton.addActionListener(this);
        this.fortnightButton.addActionListener(this);
        this.fiveYearButton.addActionListener(this);
        this.decadeButton.addActionListener(this);

        // Match stuff....

        buildComponents();

        // Now start building...
        this.tabs = new JTabbedPane();
        // Matches is added first, so it is the tab visible when the dialog opens.
        this.tabs.add(this.matchesPanel, "Matches");
        this.tabs.add(this.ratingPanel, "Rating");

        // Fills the vs All totals for the whole history. It is never called again, since the
        // session list does not change while the dialog is open.
        updateTotals();
        // Uses the last slider's starting value of 10, so "Last 10" figures show before any slider
        // move.
        updateLastMatches(this.lastSlider.getValue());

        this.getContentPane().add(this.tabs);
        // Closing releases the dialog's resources instead of only hiding it, so a new dialog is
        // built for each use.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pack comes before setLocation because the centring arithmetic reads this dialog's packed
        // size.
        this.pack();
        // Centres the dialog on the parent. For a parent at x 100 with width 800 and a packed
        // width of 400, x = 100 + 400 − 200 = 300, and y is found the same way from the heights.
        this.setLocation((parent.getLocation()).x + ((parent.getSize()).width / 2) - ((getSize()).width / 2),
                (parent.getLocation()).y + ((parent.getSize()).height / 2) - ((getSize()).height / 2));

        // Week is the initial timespan
        this.weekButton.setSelected(true);
        // setSelected on a radio button fires no ActionEvent, so the week view is recomputed
        // directly. This second pass also picks up the entry the first call added at index 0 of
        // the history.
        updateTimespan(0);
    }

    /**
     * Timespan: 0 week, 1 month, 2 year, 3 fortnight, 4 five years, 5 decade, anything else one day.
     */
    private void updateTimespan(int timespan) {
        // Both the window bounds and any carried-forward history entry are based on the current
        // system time.
        long now = System.currentTimeMillis();
        long start;
        long end;
        List values = new ArrayList();
        // These sentinels detect "no entry in range": if either survives the loop, its label shows
        // "N/A". Ratings at or beyond ±10000 would be mistaken for that case.
        float max = -10000f;
        float min = 10000f;
        // The Calendar uses the default time zone, so the midnight boundaries below are local
        // midnights.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));

        // The codes come from actionPerformed and the constructor: 0 week, 1 month, 2 year, 3
        // fortnight, 4 five years, 5 decade.
        switch (timespan) {
            case 0:
                // Adding one day and then setting hour, minute and second to zero gives midnight
                // at the start of tomorrow. The week window therefore ends there and includes
                // today.
                calendar.add(Calendar.DATE, 1);
                calendar.getTime();
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE), 0, 0, 0);

                end = calendar.getTime().getTime();
                // 604800000 ms is 7 × 86,400,000, exactly seven days before the end boundary.
                start = end - 604800000L;
                break;
            case 1:
                // Like the week case, the end is tomorrow's local midnight.
                calendar.add(Calendar.DATE, 1);
                calendar.getTime();
                
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE), 0, 0, 0);
                end = calendar.getTime().getTime();
                
                // 2678400000 ms is 31 × 86,400,000. The month window is a fixed 31 days whatever
                // the lengths of the calendar months.
                start = end - 2678400000L;
                break;
            case 2:
                // Adding a month and then setting day 1 at midnight gives the start of next month
                // as the end boundary.
                calendar.add(Calendar.MONTH, 1);
                calendar.getTime();
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        1, 0, 0, 0);
                end = calendar.getTime().getTime();
                // 31536000000 ms is 365 × 86,400,000, so the year window reaches back 365 days
                // from the first of next month.
                start = end - 31536000000L;
                break;
            case 3:
                // Same end boundary as the week case: tomorrow's local midnight.
                calendar.add(Calendar.DATE, 1);
                calendar.getTime();
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE), 0, 0, 0);
                end = calendar.getTime().getTime();
                // 1209600000 ms is 14 × 86,400,000, two weeks.
                start = end - 1209600000L;
                break;
            case 4:
                // After adding a year, day 0 of January resolves leniently to the last day of
                // December of the current year. With year Y now, the end is midnight starting 31
                // December of Y.
                calendar.add(Calendar.YEAR, 1);
                calendar.getTime();
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 0, 0, 0, 0);
                end = calendar.getTime().getTime();
                // 157680000000 ms is 5 × 365 days. Leap days are not counted.
                start = end - 157680000000L;
                break;
            case 5:
                // Same end boundary as the five-year case: midnight starting 31 December of the
                // current year.
                calendar.add(Calendar.YEAR, 1);
                calendar.getTime();
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 0, 0, 0, 0);
                end = calendar.getTime().getTime();
                // 315360000000 ms is 10 × 365 days. Leap days are not counted.
                start = end - 315360000000L;
                break;
            default:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
                end = calendar.getTime().getTime();
                start = end - 86400000L;
                break;
        }

        // The unchecked cast relies on every history entry being an Object[] with a Long at index
        // 0 and a Float at index 1. Any other shape throws a ClassCastException here.
        for (Object[] obj : (List<Object[]>)this.ratingHistory) {
            // Only the lower bound filters entries: entries strictly after start are kept, and
            // entries later than end still reach the chart and the high/low values.
            if ((Long)obj[0] > start) {
                values.add(obj);
                float value = (Float)obj[1];
                if (value > max) {
                    max = value;
                }
                if (value < min) {
                    min = value;
                }
            }
        }
        // The current value always reads entry 0's rating, regardless of the window. If that
        // rating is 1523.5, the label shows "1523.5".
        this.currentValue.setText(!this.ratingHistory.isEmpty() ? String.valueOf(((Float)((Object[])this.ratingHistory.get(0))[1]).floatValue()) : "N/A");
        // If no entry passed the filter, max is still the sentinel and the label shows "N/A".
        this.highValue.setText(max == -10000f ? "N/A" : String.valueOf(max));
        this.lowValue.setText(min == 10000f ? "N/A" : String.valueOf(min));
        // The chart receives only the filtered entries but both window bounds. The timespan code
        // is passed through unchanged.
        this.ratingGraph.setData(values, start, end, min, max, timespan);
        // The current rating is carried on to now once: loaded entries hold three fields, the
        // added one two.
        if (!this.ratingHistory.isEmpty() && ((Object[])this.ratingHistory.get(0)).length == 3) {
            // The entry is inserted after setData, so the call that inserts it does not draw it
            // and the next call does. Afterwards entry 0 has two fields, which keeps later calls
            // from adding another.
            this.ratingHistory.add(0, new Object[] {new Long(System.currentTimeMillis()),  (Float)((Object[])this.ratingHistory.get(0))[1]});
        }
    }

    /**
     * Compares the event source with each stored button in turn and stops at the first match.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(RatingStatsDialog.this.yearButton)) {
            updateTimespan(2);
        } else if (e.getSource().equals(RatingStatsDialog.this.monthButton)) {
            updateTimespan(1);
        } else if (e.getSource().equals(RatingStatsDialog.this.fortnightButton)) {
            updateTimespan(3);
        } else if (e.getSource().equals(RatingStatsDialog.this.weekButton)) {
            updateTimespan(0);
        } else if (e.getSource().equals(RatingStatsDialog.this.fiveYearButton)) {
            updateTimespan(4);
        } else if (e.getSource().equals(RatingStatsDialog.this.decadeButton)) {
            updateTimespan(5);
        } else if (e.getSource().equals(RatingStatsDialog.this.viewLastButton)) {
            // Collects sessions against the selected opponent, optionally restricted to the
            // combo's length, and hands them to MatchResultsDialog.
            List vector = new ArrayList();
            // l counts only accepted sessions. With the slider at 10, the scan stops after ten
            // matches against this opponent or at the end of the list. With the slider at 0 the
            // second test is always true, so every matching session is collected.
            for (int i = 0, l = 0; i < this.matches.size() && (this.lastSlider.getValue() == 0 || l < RatingStatsDialog.this.lastSlider.getValue()); i++) {
                // A null combo selection, which valueChanged sets, accepts every length. A set
                // selection must equal the session's losses value.
                if ((RatingStatsDialog.this.lengthCombo.getSelectedItem() == null || RatingStatsDialog.this.matches.get(i).losses.equals(RatingStatsDialog.this.lengthCombo.getSelectedItem())) && RatingStatsDialog.this.matches.get(i).name.equals(RatingStatsDialog.this.opponentList.getSelectedValue())) {
                    vector.add(this.matches.get(i));
                    l++;
                }
            }
            // The owner is this dialog. The opponent shown is the list selection used as the
            // filter above.
            new MatchResultsDialog(RatingStatsDialog.this, RatingStatsDialog.this.playerName, (String)this.opponentList.getSelectedValue(), vector).setVisible(true);
        }
    }

    /**
     * Recomputes every opponent-dependent panel for the new selection, then resets the length
     * combo and enables View last.
     */
    @Override
    public final void valueChanged(ListSelectionEvent listSelectionEvent) {
        if (listSelectionEvent.getSource().equals(this.opponentList)) {
            // If the selection is cleared, s is null: no session name equals it and the titles
            // read "vs null".
            String s=(String)this.opponentList.getSelectedValue();
            int j = 0;
            int k = 0;
            // The combo's length values are rebuilt from this opponent's sessions.
            // updateOpponentLast below clears and refills them again, so its result is the one
            // left standing.
            this.lengthNames.clear();
            this.opponentTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + s));
            this.lengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + s));
            // j counts all sessions against s and k those flagged. The same pass records each
            // distinct length seen against s.
            for (int i = 0, l = this.matches.size(); i < l; i++) {
                Session r;
                if ((r= this.matches.get(i)).name.equals(s)) {
                    j++;
                    if (r.flagged) {
                        k++;
                    }
                    if (!this.lengthNames.contains(r.losses)) {
                        this.lengthNames.add(r.losses);
                    }
                }
            }
            this.opponentPlayedValue.setText(String.valueOf(j));
            this.opponentWonValue.setText(String.valueOf(k));
            this.opponentLostValue.setText(String.valueOf(j - k));
            // Integer arithmetic truncates to tenths of a percent. With 2 wins of 3, 2*1000/3 =
            // 666, and 666/10.0 gives "66.6%", not 66.7. With no matches the text is "0.0%".
            this.opponentWinRateValue.setText((j != 0 ? String.valueOf(k * 1000 / j / 10.0d) : "0.0") + "%");

            // The length figures use the slider value, not the combo, because the combo is about
            // to be cleared.
            updateLengthStats(s, String.valueOf(this.lengthSlider.getValue()));
            // Besides the last-N figures against s, this rewrites lengthNames from at most
            // lastSlider sessions against s. With the slider at 0 the list ends up empty.
            updateOpponentLast(s, this.lastSlider.getValue());
            updateOpponentLengthLast(s, String.valueOf(this.lengthSlider.getValue()), this.lastSlider.getValue());

            // The all-opponent last-N length figures do not depend on s; they are refreshed along
            // with the others.
            updateLengthLast(String.valueOf(this.lengthSlider.getValue()), this.lastSlider.getValue());

            // Clearing the combo lets "View last" list every length for the new opponent.
            this.lengthCombo.setSelectedItem(null);
            // Stays enabled from the first selection on, since no shown path disables it again.
            this.viewLastButton.setEnabled(true);
        }
    }

    /**
     * Handles a length chosen in the combo by recomputing the length panels and then moving the
     * length slider to the same value.
     */
    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        // JComboBox reports both a deselect and a select for one change; only the select counts,
        // so a cleared combo leaves the length panels as they are.
        if (itemEvent.getSource().equals(this.lengthCombo) && itemEvent.getStateChange() == ItemEvent.SELECTED) {
            // With no opponent selected, the opponent is null, so only the all-opponent length
            // figures can be non-zero.
            updateLengthStats((String)this.opponentList.getSelectedValue(), (String)this.lengthCombo.getSelectedItem());
            // The opponent last-N length panel is only refreshed when an opponent is selected.
            if (this.opponentList.getSelectedValue() != null) {
                updateOpponentLengthLast((String)this.opponentList.getSelectedValue(), (String)this.lengthCombo.getSelectedItem(), this.lastSlider.getValue());
            }
            // If the parsed length differs from the slider value, setValue fires stateChanged,
            // which repeats the length updates using the slider's number as text. A non-numeric
            // length leaves the slider where it is, and the exception is ignored.
            try {
                this.lengthSlider.setValue(Integer.parseInt((String)this.lengthCombo.getSelectedItem()));
            } catch (NumberFormatException numberFormatException) {
            }
        }
    }

    /**
     * Each slider updates its own title and then every panel whose figures depend on its value.
     * Opponent panels are skipped while no opponent is selected.
     */
    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        if (changeEvent.getSource().equals(this.lengthSlider)) {
            // The title is rebuilt on every change event, including each intermediate value while
            // dragging.
            this.lengthSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match Length " + String.valueOf(this.lengthSlider.getValue())));
            // Uses the selected opponent, which may be null, as in itemStateChanged.
            updateLengthStats((String)this.opponentList.getSelectedValue(), String.valueOf(this.lengthSlider.getValue()));
            updateLengthLast(String.valueOf(this.lengthSlider.getValue()), this.lastSlider.getValue());
            // getSelectedIndex is -1 when nothing is selected, and then the opponent-specific
            // recount is skipped.
            if (this.opponentList.getSelectedIndex() != -1) {
                updateOpponentLengthLast((String)this.opponentList.getSelectedValue(), String.valueOf(this.lengthSlider.getValue()), this.lastSlider.getValue());
            }
        } else if (changeEvent.getSource().equals(this.lastSlider)) {
            // Matches the format used when the panel was built in buildComponents.
            this.lastSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(this.lastSlider.getValue()) + " matches"));
            // The overall last-N totals depend only on this slider, so they are refreshed first
            // without any opponent check.
            updateLastMatches(this.lastSlider.getValue());
            updateLengthLast(String.valueOf(this.lengthSlider.getValue()), this.lastSlider.getValue());
            if (this.opponentList.getSelectedIndex() != -1) {
                updateOpponentLengthLast((String)this.opponentList.getSelectedValue(), String.valueOf(this.lengthSlider.getValue()), this.lastSlider.getValue());
                // This call also rewrites lengthNames from the newly capped set of sessions
                // against the opponent.
                updateOpponentLast((String)this.opponentList.getSelectedValue(), this.lastSlider.getValue());
            }
        }
    }

    /**
     * Counts flagged sessions over the whole list. Lost is played minus won.
     */
    private void updateTotals() {
        int allWon = 0;
        for (int i=0, l=this.matches.size(); i<l; i++) {
            if (this.matches.get(i).flagged) {
                allWon++;
            }
        }
        this.allPlayedValue.setText(String.valueOf(this.matches.size()));
        this.allWonValue.setText(String.valueOf(allWon));
        this.allLostValue.setText(String.valueOf(this.matches.size() - allWon));
        // With 7 wins in 20 matches, 7000/20 = 350 and 350/10.0 = 35.0, shown as "35.0%". An empty
        // list shows "0.0%".
        this.allWinRateValue.setText((this.matches.size() != 0 ? String.valueOf(allWon * 1000 / this.matches.size() / 10.0d) : "0.0") + "%");
    }

    /**
     * Takes the first lastMatches sessions of the list as the last ones played.
     */
    private void updateLastMatches(int lastMatches) {
        int lastPlayed = 0;
        int lastWon = 0;
        this.lastTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(lastMatches)));
        // Stops at the smaller of the list size and lastMatches. At 0 no session is counted.
        for (int i = 0, l = this.matches.size(); i < l && i < lastMatches; i++) {
            lastPlayed++;
            if (this.matches.get(i).flagged) {
                lastWon++;
            }
        }
        this.lastAllPlayedValue.setText(String.valueOf(lastPlayed));
        this.lastAllWonValue.setText(String.valueOf(lastWon));
        this.lastAllLostValue.setText(String.valueOf(lastPlayed - lastWon));
        // Guards against division by zero when nothing was counted, for example with the slider at
        // 0.
        this.lastAllWinRateValue.setText((lastPlayed != 0 ? String.valueOf(lastWon * 1000 / lastPlayed / 10.0d) : "0.0") + "%");
    }

    /**
     * Scans all sessions once. l1/l2 count played and won of length losses against anyone, and
     * o1/o2 the subset whose name equals opponent.
     */
    private void updateLengthStats(String opponent, String losses) {
        int o1 = 0;
        int o2 = 0;
        int l1 = 0;
        int l2 = 0;
        this.lengthTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Length " + losses));
        for (int i = 0, l = this.matches.size(); i < l; i++) {
            Session match = this.matches.get(i);
            // Length matching is exact string equality, so the slider's text form must equal the
            // stored losses value.
            if (match.losses.equals(losses)) {
                l1++;
                if (match.flagged) {
                    l2++;
                }
                // With a null opponent this test is never true, so the opponent figures read 0.
                if (match.name.equals(opponent)) {
                    o1++;
                    if (match.flagged) {
                        o2++;
                    }
                }
            }
        }
        this.lengthAllPlayedValue.setText(String.valueOf(l1));
        this.lengthAllWonValue.setText(String.valueOf(l2));
        this.lengthAllLostValue.setText(String.valueOf(l1 - l2));
        // Same truncating tenths as elsewhere. With 1 win of 3, 1000/3 = 333, shown as "33.3%".
        this.lengthAllWinRateValue.setText((l1 != 0 ? String.valueOf((l2 * 1000) / l1 / 10.0d) : "0.0") + "%");
        this.lengthOpponentPlayedValue.setText(String.valueOf(o1));
        this.lengthOpponentWonValue.setText(String.valueOf(o2));
        this.lengthOpponentLostValue.setText(String.valueOf(o1 - o2));
        this.lengthOpponentWinRateValue.setText((o1 != 0 ? String.valueOf((o2 * 1000) / o1 / 10.0d) : "0.0") + "%");
    }

    /**
     * Counts the first lastMatches sessions against opponent and, as a side effect, rebuilds
     * lengthNames from their distinct lengths in order of first appearance.
     */
    private void updateOpponentLast(String opponent, int lastMatches) {
        int o1 = 0, o2 = 0;
        // lengthNames is shared with valueChanged, and this rebuild replaces whatever that handler
        // put there.
        this.lengthNames.clear();
        this.lastOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + opponent)); 
        // The cap counts only sessions against opponent, so the scan may run through the whole
        // list to find them.
        for (int i = 0, l = this.matches.size(); i < l && o1 < lastMatches; i++) {
            Session match = this.matches.get(i);
            if (match.name.equals(opponent)) {
                o1++;
                if (match.flagged) {
                    o2++;
                }
                if (!this.lengthNames.contains(match.losses)) {
                    this.lengthNames.add(match.losses);
                }
            }
        }
        this.lastOpponentPlayedValue.setText(String.valueOf(o1));
        this.lastOpponentWonValue.setText(String.valueOf(o2));
        this.lastOpponentLostValue.setText(String.valueOf(o1 - o2));
        this.lastOpponentWinRateValue.setText((o1 != 0 ? String.valueOf((o2 * 1000) / o1 / 10.0d) : "0.0") + "%");
    }

    /**
     * Counts the first lastMatches sessions that have this length, whoever the opponent is. With a
     * cap of 10 and length "5", the scan runs until ten sessions of length "5" are found or the
     * list ends.
     */
    private void updateLengthLast(String losses, int lastMatches) {
        int all = 0, allWon = 0;
        this.lastLengthTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(lastMatches) + " Length " + losses));
        // Sessions of other lengths neither count nor use up the cap.
        for (int i = 0, l = this.matches.size(); i < l && all < lastMatches; i++) {
            Session match = this.matches.get(i);
            if (match.losses.equals(losses)) {
                all++;
                if (match.flagged) {
                    allWon++;
                }
            }
        }
        this.lastLengthAllPlayedValue.setText(String.valueOf(all));
        this.lastLengthAllWonValue.setText(String.valueOf(allWon));
        this.lastLengthAllLostValue.setText(String.valueOf(all - allWon));
        this.lastLengthAllWinRateValue.setText((all != 0 ? String.valueOf((allWon * 1000) / all / 10.0d) : "0.0") + "%");
    }

    /**
     * Like updateLengthLast, but a session must match both the length and the opponent before it
     * counts toward the cap.
     */
    private void updateOpponentLengthLast(String opponent, String losses, int lastMatches) {
        int o1 = 0, o2 = 0;
        this.lastLengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + opponent));
        // With lastMatches at 0 the body never runs and all four figures read 0 with "0.0%".
        for (int i = 0; i < this.matches.size() && o1 < lastMatches; i++) {
            if (this.matches.get(i).losses.equals(losses) && this.matches.get(i).name.equals(opponent)) {
                o1++;
                if (this.matches.get(i).flagged) {
                    o2++;
                }
            }
        }
        this.lastLengthOpponentPlayedValue.setText(String.valueOf(o1));
        this.lastLengthOpponentWonValue.setText(String.valueOf(o2));
        this.lastLengthOpponentLostValue.setText(String.valueOf(o1 - o2));
        this.lastLengthOpponentWinRateValue.setText((o1 != 0 ? String.valueOf((o2 * 1000) / o1 / 10.0d) : "0.0") + "%");
    }

    /**
     * Creates every Matches-tab component and derives the opponent and length choices from the
     * loaded sessions. Listeners are attached last, so no handler runs against half-built panels.
     */
    private void buildComponents() {
        // Build GUI for match stats
        this.matchesPanel = new JPanel(new GridBagLayout());
        this.matchesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match statistics for " + this.playerName));

        // Both collections are built by one pass over the sessions, with contains checks to keep
        // each value once.
        this.lengthNames = new Vector();
        this.opponentNames = new ArrayList();
        // contains makes each pass quadratic in the number of distinct values, which stays small
        // for names and lengths.
        for (int i = 0, l = this.matches.size(); i < l; i++) {
            Session match = this.matches.get(i);
            if (!this.lengthNames.contains(match.losses)) {
                this.lengthNames.add(match.losses);
            }
            if (!this.opponentNames.contains(match.name)) {
                this.opponentNames.add(match.name);
            }
        }

        // Lengths are ordered by NumericStringComparator and opponents case-insensitively. Later
        // rebuilds of lengthNames in the handlers are not sorted again.
        Comparator comparator = new NumericStringComparator();
        Collections.sort(this.lengthNames, comparator);
        Collections.sort(this.opponentNames, String.CASE_INSENSITIVE_ORDER);

        // toArray gives the list a separate array, so later changes to opponentNames do not reach
        // the list.
        this.opponentList = new JList(this.opponentNames.toArray());
        this.opponentScroll = new JScrollPane(this.opponentList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.opponentsPanel = new JPanel(new GridBagLayout());
        this.opponentsPanel.setPreferredSize(new Dimension(120, 180));
        this.opponentsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opponents"));
        PlayerInfo.addGridCell(this.opponentsPanel, this.opponentScroll, 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0d, 1.0d, 0, 0, 0, 0);

        // The combo is built on the same Vector that the handlers later clear and refill.
        this.lengthCombo = new JComboBox(this.lengthNames);
        this.lengthPanel = new JPanel(new GridBagLayout());
        this.lengthPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Length"));
        PlayerInfo.addGridCell(this.lengthPanel, this.lengthCombo, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        this.viewLastButton = new JButton("View last");
        this.viewLastButton.setRequestFocusEnabled(false);
        // Enabled only by valueChanged, once an opponent has been picked.
        this.viewLastButton.setEnabled(false);
        this.viewLastButton.addActionListener(this);

        this.resultsPanel = new JPanel();
        this.resultsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Results"));
        this.resultsPanel.add(this.viewLastButton);

        // Starts at 0, which is why the length-totals title below starts as "Length 0".
        this.lengthSlider = new JSlider(0, 99, 0);
        this.lengthSlider.setMajorTickSpacing(10);
        this.lengthSlider.setMinorTickSpacing(5);
        this.lengthSlider.setPaintTicks(true);
        this.lengthSliderPanel = new JPanel(new GridBagLayout());
        this.lengthSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match Length " + String.valueOf(this.lengthSlider.getValue())));
        PlayerInfo.addGridCell(this.lengthSliderPanel, this.lengthSlider, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // The starting value of 10 is what the constructor's first updateLastMatches call uses.
        this.lastSlider = new JSlider(0, 100, 10);
        this.lastSlider.setMajorTickSpacing(10);
        this.lastSlider.setMinorTickSpacing(5);
        this.lastSlider.setPaintTicks(true);
        this.lastSliderPanel = new JPanel(new GridBagLayout());
        this.lastSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(this.lastSlider.getValue()) + " matches"));
        PlayerInfo.addGridCell(this.lastSliderPanel, this.lastSlider, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Its value labels are filled by updateTotals.
        this.allTotalsPanel = new JPanel(new GridBagLayout());
        this.allTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        this.allPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.allPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.allWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.allWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.allLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.allLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.allWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.allWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allPlayedLabel,   0, 0, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allPlayedValue,   1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allWonLabel,      0, 1, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allWonValue,      1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allLostLabel,     0, 2, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allLostValue,     1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allWinRateLabel,  0, 3, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.allTotalsPanel, this.allWinRateValue,  1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Its title becomes "vs" plus the opponent name, and its values are filled in
        // valueChanged.
        this.opponentTotalsPanel = new JPanel(new GridBagLayout());
        this.opponentTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        this.opponentPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.opponentPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.opponentWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.opponentWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.opponentLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.opponentLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.opponentWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.opponentWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentPlayedLabel,   0, 0, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentPlayedValue,   1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentWonLabel,      0, 1, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentWonValue,      1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentLostLabel,     0, 2, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentLostValue,     1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentWinRateLabel,  0, 3, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.opponentTotalsPanel, this.opponentWinRateValue,  1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Stacks the vs All and vs Opponent panels for the whole history.
        this.totalPanel = new JPanel(new GridBagLayout());
        this.totalPanel.setPreferredSize(new Dimension(150, 220));
        this.totalPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Total"));
        PlayerInfo.addGridCell(this.totalPanel, this.allTotalsPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.totalPanel, this.opponentTotalsPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Filled by updateLengthStats with all-opponent figures for the chosen length.
        this.lengthAllPanel = new JPanel(new GridBagLayout());
        this.lengthAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        this.lengthAllPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.lengthAllPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.lengthAllWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.lengthAllWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.lengthAllLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.lengthAllLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.lengthAllWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.lengthAllWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthAllPanel, this.lengthAllWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Filled by updateLengthStats for the selected opponent. Its title is set in valueChanged.
        this.lengthOpponentPanel = new JPanel(new GridBagLayout());
        this.lengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        this.lengthOpponentPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.lengthOpponentPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.lengthOpponentWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.lengthOpponentWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.lengthOpponentLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.lengthOpponentLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.lengthOpponentWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.lengthOpponentWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lengthOpponentPanel, this.lengthOpponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);

        // The initial title matches the length slider's starting value of 0.
        this.lengthTotalsPanel = new JPanel(new GridBagLayout());
        this.lengthTotalsPanel.setPreferredSize(new Dimension(150, 220));
        this.lengthTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Length 0"));
        PlayerInfo.addGridCell(this.lengthTotalsPanel, this.lengthAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lengthTotalsPanel, this.lengthOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Filled by updateLastMatches.
        this.lastAllPanel = new JPanel(new GridBagLayout());
        this.lastAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        this.lastAllPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.lastAllPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastAllWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.lastAllWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastAllLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.lastAllLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastAllWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.lastAllWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllPlayedLabel,   0, 0, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllPlayedValue,   1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllWonLabel,      0, 1, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllWonValue,      1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllLostLabel,     0, 2, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllLostValue,     1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllWinRateLabel,  0, 3, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastAllPanel, this.lastAllWinRateValue,  1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Filled by updateOpponentLast, which also retitles it with the opponent's name.
        this.lastOpponentPanel = new JPanel(new GridBagLayout());
        this.lastOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        this.lastOpponentPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.lastOpponentPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastOpponentWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.lastOpponentWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastOpponentLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.lastOpponentLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastOpponentWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.lastOpponentWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastOpponentPanel, this.lastOpponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Titled from the last slider's starting value. updateLastMatches keeps the title in step
        // afterwards.
        this.lastTotalsPanel = new JPanel(new GridBagLayout());
        this.lastTotalsPanel.setPreferredSize(new Dimension(150, 220));
        this.lastTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(this.lastSlider.getValue())));
        PlayerInfo.addGridCell(this.lastTotalsPanel, this.lastAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastTotalsPanel, this.lastOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Filled by updateLengthLast.
        this.lastLengthAllPanel = new JPanel(new GridBagLayout());
        this.lastLengthAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        this.lastLengthAllPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.lastLengthAllPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastLengthAllWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.lastLengthAllWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastLengthAllLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.lastLengthAllLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastLengthAllWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.lastLengthAllWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllPlayedLabel,   0, 0, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllPlayedValue,   1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllWonLabel,      0, 1, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllWonValue,      1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllLostLabel,     0, 2, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllLostValue,     1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllWinRateLabel,  0, 3, 1, 1, GridBagConstraints.NONE,       GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthAllPanel, this.lastLengthAllWinRateValue,  1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Filled by updateOpponentLengthLast, which also retitles it with the opponent's name.
        this.lastLengthOpponentPanel = new JPanel(new GridBagLayout());
        this.lastLengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        this.lastLengthOpponentPlayedLabel = new JLabel("Played:", SwingConstants.LEFT);
        this.lastLengthOpponentPlayedValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastLengthOpponentWonLabel = new JLabel("Won:", SwingConstants.LEFT);
        this.lastLengthOpponentWonValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastLengthOpponentLostLabel = new JLabel("Lost:", SwingConstants.LEFT);
        this.lastLengthOpponentLostValue = new JLabel("0", SwingConstants.RIGHT);
        this.lastLengthOpponentWinRateLabel = new JLabel("Win rate:", SwingConstants.LEFT);
        this.lastLengthOpponentWinRateValue = new JLabel("0.0%", SwingConstants.RIGHT);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.lastLengthOpponentPanel, this.lastLengthOpponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Its title combines both slider values and is rebuilt by updateLengthLast when either
        // slider moves.
        this.lastLengthTotalsPanel = new JPanel(new GridBagLayout());
        this.lastLengthTotalsPanel.setPreferredSize(new Dimension(150, 220));
        this.lastLengthTotalsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(this.lastSlider.getValue()) + " Length " + String.valueOf(this.lengthSlider.getValue())));
        PlayerInfo.addGridCell(this.lastLengthTotalsPanel, this.lastLengthAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.lastLengthTotalsPanel, this.lastLengthOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Layout
        PlayerInfo.addGridCell(this.matchesPanel, this.opponentsPanel,        0, 0, 1, 1, GridBagConstraints.BOTH,       GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 0, 0, 0, 5);
        // The length combo and the Results button sit under the opponents list. The four totals
        // panels and the two sliders take the remaining grid cells.
        PlayerInfo.addGridCell(this.matchesPanel, this.lengthPanel,           0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.matchesPanel, this.resultsPanel,          0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.matchesPanel, this.totalPanel,            1, 0, 1, 2, GridBagConstraints.BOTH,       GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.matchesPanel, this.lengthTotalsPanel,     2, 0, 1, 2, GridBagConstraints.BOTH,       GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.matchesPanel, this.lengthSliderPanel,     1, 2, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.matchesPanel, this.lastTotalsPanel,       3, 0, 1, 2, GridBagConstraints.BOTH,       GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 0, 0, 0, 5);
        PlayerInfo.addGridCell(this.matchesPanel, this.lastLengthTotalsPanel, 4, 0, 1, 2, GridBagConstraints.BOTH,       GridBagConstraints.NORTHWEST, 1.0d, 1.0d, 0, 0, 0, 0);
        PlayerInfo.addGridCell(this.matchesPanel, this.lastSliderPanel,       3, 2, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0d, 0.0d, 0, 0, 0, 0);

        // Attached only now that every panel and label the handlers write into exists.
        this.opponentList.addListSelectionListener(this);
        this.lengthCombo.addItemListener(this);
        this.lastSlider.addChangeListener(this);
        this.lengthSlider.addChangeListener(this);
    }
}
