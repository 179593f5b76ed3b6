/*
 * Shows an issued attendance authorization code and the time it stays valid in a dialog without a
 * title and with a close button. The constructor does all the work: it inflates the layout, fills
 * both text views and wires the button to dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import java.text.SimpleDateFormat;

/**
 * 발급된 출석 인증코드와 유효시간을 보여주는 다이얼로그
 */
public class AuthCodeDialog extends Dialog {

    public AuthCodeDialog(Context context, String authCode, String validDate) {
        super(context);
        // Must run before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(R.layout.auth_code_dialog, null);
        setContentView(view);

        TextView codeView = (TextView) view.findViewById(R.id.auth_code_code_tv);
        TextView validDateView = (TextView) view.findViewById(R.id.auth_code_valid_date_tv);
        Button closeButton = (Button) view.findViewById(R.id.auth_code_close_btn);

        codeView.setText(authCode);

        // 유효시간은 yyyyMMddHHmmss 로 오며, 읽을 수 없으면 받은 그대로 표시
        String dateText = validDate;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // Parses the compact form and reformats it with dashes and colons, so 14 digits become
            // a 19-character date-time. A null or malformed value throws and is caught below,
            // leaving dateText unchanged.
            dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(format.parse(validDate));
        } catch (Exception e) {
            AppLog.logDebug("유효시간 파싱 실패 : " + e.getMessage());
        }
        // The string resource is used as a format pattern, and dateText fills its placeholder.
        validDateView.setText(String.format(context.getString(R.string.auth_code_valid_until), dateText));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
