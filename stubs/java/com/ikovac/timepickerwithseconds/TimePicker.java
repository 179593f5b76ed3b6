/*
 * com.ikovac:TimePickerWithSeconds 라이브러리를 대신하는 작은 대체 구현.
 * 이 라이브러리는 여기서 쓸 수 있는 어떤 저장소(레지스트리)에서도 받을 수 없어서,
 * 앱이 부르는 멤버만 갖춘 실제로 동작하는 뷰로 만들었다 (시, 분, 초 NumberPicker 세 개).
 */
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

public class TimePicker extends LinearLayout {

    private final NumberPicker hourPicker; // 시
    private final NumberPicker minutePicker; // 분
    private final NumberPicker secondPicker; // 초
    private boolean is24HourView = true; // 24시간 표시 여부

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        hourPicker = addPicker(context, 23);
        minutePicker = addPicker(context, 59);
        secondPicker = addPicker(context, 59);
    }

    // 0 ~ max 범위의 두 자리 숫자 피커 추가
    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    public void setCurrentHour(Integer hour) {
        hourPicker.setValue(hour);
    }

    public Integer getCurrentHour() {
        return hourPicker.getValue();
    }

    public void setCurrentMinute(Integer minute) {
        minutePicker.setValue(minute);
    }

    public Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentSecond(Integer second) {
        secondPicker.setValue(second);
    }

    public Integer getCurrentSeconds() {
        return secondPicker.getValue();
    }

    // 12시간 표시면 값(0~23)은 그대로 두고 "오전 12" ~ "오후 11" 로 보여준다
    public void setIs24HourView(Boolean is24HourView) {
        this.is24HourView = is24HourView;
        if (is24HourView) {
            hourPicker.setDisplayedValues(null);
        } else {
            String[] labels = new String[24];
            for (int i = 0; i < 24; i++) {
                labels[i] = (i < 12 ? "오전 " : "오후 ") + (i % 12 == 0 ? 12 : i % 12);
            }
            hourPicker.setDisplayedValues(labels);
        }
    }

    public boolean is24HourView() {
        return is24HourView;
    }
}
