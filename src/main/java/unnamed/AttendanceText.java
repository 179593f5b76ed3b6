/*
 * Turns server codes into display text from string resources: lecture type codes, attendance state
 * codes and API error keys. Each method reads resources through the given Context on every call
 * and keeps no state. Unknown lecture types come back as an empty string and unknown API error
 * keys unchanged, while attendance state codes must lie in range.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

public class AttendanceText {

    /**
     * Only codes 1, 2 and 3 have names; anything else, including null, empty or non-numeric text,
     * returns an empty string.
     */
    public static String getLectureTypeName(Context context, String typeCd) {
        String result = "";
        // The digits-only check keeps parseInt from seeing signs or letters. Leading zeros are
        // accepted, so "03" maps like 3, but a digit string too large for an int makes parseInt
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(typeCd) && TextUtils.isDigitsOnly(typeCd)) {
            int typeCode = Integer.parseInt(typeCd);
            switch (typeCode) {
                case 1:
                    result = context.getString(R.string.lecture_type_cd_1);
                    break;
                case 2:
                    result = context.getString(R.string.lecture_type_cd_2);
                    break;
                case 3:
                    result = context.getString(R.string.lecture_type_cd_3);
                    break;
            }
        }
        return result;
    }

    public static String getAttendStateName(Context context, int attendStateCd) {
        // The array index equals the attendance state code, 0 through 8, as the trailing comments
        // show.
        String[] attendStateNames = new String[9];

        attendStateNames[0] = context.getString(R.string.attend_state_cd_error); // ERROR
        attendStateNames[1] = context.getString(R.string.attend_state_cd_common_attend); // PRESENT
        attendStateNames[2] = context.getString(R.string.attend_state_cd_public_attend); // PUBLIC_PRESENT
        attendStateNames[3] = context.getString(R.string.attend_state_cd_accept_attend); // SPECIAL_PRESENT
        attendStateNames[4] = context.getString(R.string.attend_state_cd_late); // LATE
        attendStateNames[5] = context.getString(R.string.attend_state_cd_early); // EARLY
        attendStateNames[6] = context.getString(R.string.attend_state_cd_absent); // ABSENT
        attendStateNames[7] = context.getString(R.string.attend_state_cd_notready); // NOT_READY
        attendStateNames[8] = context.getString(R.string.attend_state_cd_rest); // HOLIDAY

        // A code outside 0 to 8 throws ArrayIndexOutOfBoundsException; all nine strings are loaded
        // on every call even though only one is returned.
        return attendStateNames[attendStateCd];
    }

    /**
     * 서버에서 보내준 에러 메시지를 메시지 다국어 파일에서 참조해 번역함
     */
    public static String translateApiError(String apiError, Context context) {
        // Null and empty input both yield an empty string, so callers can show the result without
        // a null check.
        if (TextUtils.isEmpty(apiError)) {
            return "";
        } else if ("error.api.system_err".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_system_err);
        } else if ("error.api.tokeninvalid".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_tokeninvalid);
        } else if ("error.api.incorrect_id_pwd".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_incorrect_id_pwd);
        } else if ("error.api.user_not_found".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_user_not_found);
        } else if ("error.api.data_not_found".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_data_not_found);
        } else if ("error.api.login_limit".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_login_limit);
        } else if ("error.api.file_not_found".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_file_not_found);
        } else if ("error.api.missing_param".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_missing_param);
        } else if ("error.api.already_processed".equalsIgnoreCase(apiError)) {
            // The resource for this key is named error_api_already_process, which is shorter than
            // the key itself.
            return context.getString(R.string.error_api_already_process);
        } else if ("error.api.unable_to_process".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_unable_to_process);
        } else if ("error.api.login_not_available".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_login_not_available);
        } else if ("error.api.not_yet_available".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_not_yet_available);
        } else if ("error.api.no_assigned_lecture".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_no_assigned_lecture);
        } else if ("error.api.not_your_own_notice".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_not_your_own_notice);
        } else if ("error.api.failed_change_attend".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_failed_change_attend);
        } else if ("error.api.need_update".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_need_update);
        } else if ("error.api.api_is_untested".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_api_is_untested);
        } else if ("error.api.suspension_account".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_suspension_account);
        } else if ("error.api.uos_incorrect_pwd".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_uos_incorrect_pwd);
        } else if ("error.api.date_key_invalid".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_date_key_invalid);
        } else if ("error.api.attend_not_editable".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_attend_not_editable);
        } else if ("error.api.check_number_limit".equalsIgnoreCase(apiError)) {
            return context.getString(R.string.error_api_check_number_limit);
        } else {
            // Unrecognized keys are returned as they are rather than blanked.
            return apiError;
        }
    }
}
