/*
 * Wraps an hour, minute and second picker in an alert dialog seeded with starting values, and
 * reports the chosen values to the listener only when confirm is pressed. Cancel has no click
 * listener, so it only dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ikovac.timepickerwithseconds.TimePicker;
import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

/**
 * 출석체크 제한시간(시, 분, 초) 선택 다이얼로그
 */
public class TimeLimitPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    // 제한시간 선택 완료 리스너
    public interface OnTimeLimitSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int second);
    }

    private final TimePicker timePicker; // 시분초 피커
    private final OnTimeLimitSetListener listener; // 선택 완료 리스너

    public TimeLimitPickerDialog(Context context, OnTimeLimitSetListener listener
            , int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context);
        this.listener = listener;

        setTitle(context.getString(R.string.tag_time_limit));

        View view = LayoutInflater.from(context).inflate(R.layout.time_limit_picker_dialog, null);
        setView(view);

        // 초기값 설정
        timePicker = (TimePicker) view.findViewById(R.id.time_limit_picker_tp);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(second);

        // 확인 버튼만 리스너에 알림
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm_btn), this);
        // The cast selects the OnClickListener overload of setButton, since null alone would be
        // ambiguous.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel_btn), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // This must run before the getters below.
            timePicker.clearFocus(); // 입력중인 값 반영
            listener.onTimeSet(timePicker, timePicker.getCurrentHour()
                    , timePicker.getCurrentMinute(), timePicker.getCurrentSeconds());
        }
    }
}
