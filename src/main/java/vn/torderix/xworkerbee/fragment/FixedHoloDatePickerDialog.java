package vn.torderix.xworkerbee.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Date dialog for API 24, which shows the calendar even under a Holo theme. The picker's
 * calendar delegate is replaced by the framework's spinner delegate, so the Holo spinners show.
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {

    public FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        super(context, listener, year, month, day);

        DatePicker picker = getDatePicker();
        Field delegateField = null;
        for (Field field : DatePicker.class.getDeclaredFields()) {
            if (field.getName().equals("mDelegate")) {
                delegateField = field;
            }
        }
        delegateField.setAccessible(true);

        // The spinner delegate inflates its own views into the picker, so the calendar's go first.
        picker.removeAllViews();
        Constructor<?> constructor = Class.forName("android.widget.DatePickerSpinnerDelegate")
                .getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
        constructor.setAccessible(true);
        delegateField.set(picker, constructor.newInstance(picker, context, null, android.R.attr.datePickerStyle, 0));

        picker.init(year, month, day, this);
    }
}
