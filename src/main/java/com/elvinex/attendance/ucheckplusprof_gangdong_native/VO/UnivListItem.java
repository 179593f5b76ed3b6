/*
 * Carries one university entry between screens as a Parcelable: server and home addresses, contact
 * data, feature flags as Y/N strings, and a logo address. writeToParcel and the protected Parcel
 * constructor must keep the same field order, beginning with the inherited viewType, because
 * values are read back by position only.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 대학 목록 정보, 인텐트 UNIV_DATA 로 전달됨
 */
public class UnivListItem extends RootItem implements Parcelable {

    public int selectState; // 선택 여부 (0: 해제, 1: 선택)
    public int universityId; // 대학 아이디
    public String universityCode; // 대학 코드 (customer_code)
    public String universityName; // 대학명 (customer_name)
    public String universityEName; // 대학 영문명 (customer_ename)
    public String universityUrl; // 대학 서버 url (customer_url)
    public String mobileOpenYn; // 모바일 오픈 여부 (mobile_open_yn)
    public String universityContacts; // 대학 연락처 (customer_contacts)
    public String homeUrl; // 홈 url (home_url)
    public String useKakaoContactsYn; // 카카오 상담 사용 여부 (kakao_pf_yn)
    public String useKakaoContactsUrl; // 카카오 상담 url (kakao_pf_url)
    public String fingerprintUseYn; // 지문 인증 사용 여부 (fingerprint_use_yn)
    public String authcodeUseYn; // 인증 코드 사용 여부 (authcode_use_yn)
    public String logoUrl; // 대학 로고 url

    public UnivListItem() {
    }

    /**
     * Mirrors writeToParcel field for field. Reading an int where a string was written, or
     * skipping a field, misplaces every value after it.
     */
    protected UnivListItem(Parcel in) {
        viewType = in.readInt();
        selectState = in.readInt();
        universityId = in.readInt();
        universityCode = in.readString();
        universityName = in.readString();
        universityEName = in.readString();
        universityUrl = in.readString();
        mobileOpenYn = in.readString();
        universityContacts = in.readString();
        homeUrl = in.readString();
        useKakaoContactsYn = in.readString();
        useKakaoContactsUrl = in.readString();
        fingerprintUseYn = in.readString();
        authcodeUseYn = in.readString();
        logoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeInt(selectState);
        dest.writeInt(universityId);
        dest.writeString(universityCode);
        dest.writeString(universityName);
        dest.writeString(universityEName);
        dest.writeString(universityUrl);
        dest.writeString(mobileOpenYn);
        dest.writeString(universityContacts);
        dest.writeString(homeUrl);
        dest.writeString(useKakaoContactsYn);
        dest.writeString(useKakaoContactsUrl);
        dest.writeString(fingerprintUseYn);
        dest.writeString(authcodeUseYn);
        dest.writeString(logoUrl);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Android uses to rebuild the item when it is read from a Parcel, as
     * happens with an intent extra.
     */
    public static final Parcelable.Creator<UnivListItem> CREATOR = new Parcelable.Creator<UnivListItem>() {
        @Override
        public UnivListItem createFromParcel(Parcel in) {
            return new UnivListItem(in);
        }

        @Override
        public UnivListItem[] newArray(int size) {
            return new UnivListItem[size];
        }
    };
}
