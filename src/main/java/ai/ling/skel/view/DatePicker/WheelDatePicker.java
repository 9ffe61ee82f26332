/*
 * Three WheelPicker wheels laid side by side in equal widths hold year, month and day positions;
 * the date is built from those positions, the year counted from yearStart and the month and day
 * zero-based. When the user releases any wheel, onItemSelected refreshes the number of days for
 * the chosen month and passes the resulting date back through setSelectedDate, which clamps it
 * into range. Setters that change the year range or the tomorrow rule read the current date first
 * and apply it again afterwards, so the selection survives the change.
 */
package ai.ling.skel.view.DatePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Year, month and day wheels. Years run from yearStart to this year; the days follow the chosen
 * month. Unless tomorrow may be chosen, a date after today is brought back to today.
 */
public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    /**
     * First selectable year; year wheel position 0 stands for this year.
     */
    private int yearStart = 1900;
    /**
     * When false, setSelectedDate replaces any date later than now with now.
     */
    private boolean canSelectTomorrow = true;
    private boolean atmospheric;
    private boolean curved;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addWheel(context);
        monthPicker = addWheel(context);
        dayPicker = addWheel(context);
        // Month positions 0 to 11 match Calendar's zero-based months, while the wheel shows 1 to
        // 12.
        monthPicker.setData(numbers(1, 12));
        // At this point every wheel sits at position 0, so the date read first is 1 January of
        // yearStart; the next line replaces it with today.
        setYearStart(yearStart);
        setSelectedDate(new Date());
    }

    private WheelPicker addWheel(Context context) {
        WheelPicker picker = new WheelPicker(context);
        picker.setVisibleItemCount(5);
        picker.setOnItemSelectedListener(this);
        // Width 0 with weight 1 gives each of the three wheels an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return picker;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }

    public void setYearStart(int yearStart) {
        // The date is read before the year list changes, because year positions are relative to
        // the old yearStart.
        Date current = getCurrentDate();
        this.yearStart = yearStart;
        // Years run from yearStart through the current year inclusive, so yearStart 1900 yields
        // one entry per year up to now.
        yearPicker.setData(numbers(yearStart, Calendar.getInstance().get(Calendar.YEAR)));
        setSelectedDate(current);
    }

    public void setCanSelectTomorrow(boolean canSelectTomorrow) {
        this.canSelectTomorrow = canSelectTomorrow;
        // Applying the current date again pulls a future selection back to today at once when
        // tomorrow is disallowed.
        setSelectedDate(getCurrentDate());
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        yearPicker.setAtmospheric(atmospheric);
        monthPicker.setAtmospheric(atmospheric);
        dayPicker.setAtmospheric(atmospheric);
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        yearPicker.setCurved(curved);
        monthPicker.setCurved(curved);
        dayPicker.setCurved(curved);
    }

    public boolean isCurved() {
        return curved;
    }

    public void setItemTextColor(int color) {
        yearPicker.setItemTextColor(color);
        monthPicker.setItemTextColor(color);
        dayPicker.setItemTextColor(color);
    }

    public void setItemTextSize(int size) {
        yearPicker.setItemTextSize(size);
        monthPicker.setItemTextSize(size);
        dayPicker.setItemTextSize(size);
    }

    public void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar today = Calendar.getInstance();
        // The comparison is with the current instant, time of day included.
        if (!canSelectTomorrow && calendar.after(today)) calendar = today;
        int years = yearPicker.getData().size();
        // The year position is clamped to the list: 1850 with yearStart 1900 goes to position 0,
        // and a year past the list goes to the last entry.
        int year = Math.max(0, Math.min(years - 1, calendar.get(Calendar.YEAR) - yearStart));
        yearPicker.setSelectedItemPosition(year);
        monthPicker.setSelectedItemPosition(calendar.get(Calendar.MONTH));
        // Days are refreshed after year and month are placed, so the day wheel has the right
        // length before the day is set.
        updateDays();
        // The day is capped at the month's length and made zero-based: day 31 in a 30-day month
        // selects position 29, which is day 30.
        dayPicker.setSelectedItemPosition(Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayPicker.getData().size()) - 1);
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the time fields, so the returned date is midnight of the chosen day.
        calendar.clear();
        // With yearStart 1900, year position 100 gives year 2000, month position 1 is February,
        // and day position 28 is day 29.
        calendar.set(yearStart + yearPicker.getCurrentItemPosition(), monthPicker.getCurrentItemPosition(),
                dayPicker.getCurrentItemPosition() + 1);
        return calendar.getTime();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearStart + yearPicker.getCurrentItemPosition(), monthPicker.getCurrentItemPosition(), 1);
        // getActualMaximum follows leap years: February gives 29 in a leap year and 28 otherwise.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The list is replaced only when its length changes; WheelPicker.setData then pulls a
        // selection past the end back to the last day.
        if (dayPicker.getData().size() != days) dayPicker.setData(numbers(1, days));
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // A year or month change can change the month's length, so the days are recomputed before
        // the date is read.
        if (picker != dayPicker) updateDays();
        // Applying the date again clamps it, for example back to today when tomorrow is not
        // allowed.
        setSelectedDate(getCurrentDate());
    }
}
