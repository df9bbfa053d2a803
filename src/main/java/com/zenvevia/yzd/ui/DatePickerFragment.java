/*
 * Shows a date-picking dialog for a target fragment and reports the chosen date back to it. The
 * showMe overloads store an optional initial date in the arguments as a formatted string. When a
 * day limit is given, they also store a range from today to that many days ahead. onCreateDialog
 * parses these strings back to set up the picker. Pressing OK calls the target's onActivityResult
 * directly with request code 0 and RESULT_OK, and the target reads the date with
 * getDateOnActivityResult.
 */
package com.zenvevia.yzd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment  extends DialogFragment{

    /**
     * The same key is used to send the date and to read it back, prefixed with the class name.
     */
    private static final String EXTRA_DATE = DatePickerFragment.class.getName() + ".date";
    private static final String ARG_DATE = "date";
    private static final String DIALOG_DATE_TAG = "DialogDateTag";
    /**
     * The target receives this request code, and getDateOnActivityResult returns a date only for
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_DATE = 0;

    private DatePicker mDatePicker;
    private static final String ARG_MAX_DATE = "max"; //最大日期 以传入的天数为限制
    private static final String ARG_MIN_DATE = "min"; //最小日期 以当前日期为最小日期

    public static void showMe(Fragment fragment){
        showMe(fragment, null);
    }

    /**
     * Without a date no arguments are set at all, and onCreateDialog falls back to an empty bundle
     * and the formatted current date.
     */
    public static void showMe(Fragment fragment, Date date){
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        if(date != null){

            Bundle bundle = new Bundle();
            bundle.putString(ARG_DATE, DateHelper.format(date));

            datePickerFragment.setArguments(bundle);
        }

        datePickerFragment.setTargetFragment(fragment, REQUEST_DATE);
        datePickerFragment.show(fragment.getFragmentManager(), DIALOG_DATE_TAG);
    }

    /**
     * A dateLimit of zero or less sets no range. A limit of 7 allows dates from today up to the
     * date DateHelper.next gives for seven days ahead.
     */
    public static void showMe(Fragment fragment, Date date, int dateLimit){
        DatePickerFragment datePickerFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();
        if(date != null) {
            bundle.putString(ARG_DATE, DateHelper.format(date));
        }
        if(dateLimit > 0){
            Date maxDate = DateHelper.next(Calendar.DATE, dateLimit);
            Date minDate = new Date();
            bundle.putString(ARG_MAX_DATE, DateHelper.format(maxDate));
            bundle.putString(ARG_MIN_DATE, DateHelper.format(minDate));
        }

        datePickerFragment.setArguments(bundle);
        datePickerFragment.setTargetFragment(fragment, REQUEST_DATE);
        datePickerFragment.show(fragment.getFragmentManager(), DIALOG_DATE_TAG);
    }

    public static Date getDateOnActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == REQUEST_DATE && resultCode == Activity.RESULT_OK){
            // data is read without a null check. sendResult always passes a new intent, so data is
            // present whenever these codes match.
            return (Date) data.getSerializableExtra(EXTRA_DATE);
        }

        return null;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root must be a DatePicker for this cast to
        // succeed.
        mDatePicker = (DatePicker) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date, null);
        //未传入日期时没有参数,使用空参数取默认值
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // A missing date argument falls back to the formatted current date, so the parse below
        // always receives a string.
        String dateStr = arguments.getString(ARG_DATE, DateHelper.formatNow());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateHelper.parse(dateStr));
        // Calendar months are zero-based, as DatePicker.init expects. The null listener means no
        // change callback is set.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        // The range strings are optional: an empty or missing string leaves the picker unbounded
        // on that side.
        String maxDateStr = arguments.getString(ARG_MAX_DATE, "");
        if(CheckUtils.isNotEmpty(maxDateStr)){
            mDatePicker.setMaxDate(DateHelper.parse(maxDateStr).getTime());
        }

        String minDateStr = arguments.getString(ARG_MIN_DATE, "");
        if(CheckUtils.isNotEmpty(minDateStr)){
            mDatePicker.setMinDate(DateHelper.parse(minDateStr).getTime());
        }

        return new AlertDialog.Builder(getActivity())
                .setView(mDatePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh Calendar keeps the current time of day, so only the year, month
                        // and day come from the picker.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                        sendResult(calendar.getTime());
                    }
                })
                .create();
    }

    private void sendResult(Date date){
        //默认请求成功
        sendResult(Activity.RESULT_OK, date);
    }

    private void sendResult(int resultCode, Date date){
        // Without a target fragment the chosen date goes nowhere.
        if(getTargetFragment() == null){
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATE, date);

        // The result is delivered by a direct call on the target fragment, not through the
        // activity, and always carries REQUEST_DATE.
        getTargetFragment().onActivityResult(REQUEST_DATE, resultCode, intent);
    }
}
