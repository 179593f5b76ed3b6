/*
 * Carries one lecture week between screens as a Parcelable. The public fields hold what is shown
 * and counted for that week. writeToParcel flattens them, and CREATOR rebuilds a copy through the
 * protected Parcel constructor. A Parcel has no field names and is read back only by position, so
 * the two methods must handle the same fields in the same order, starting with the inherited
 * viewType.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.VO;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 강의 (주차) 정보, 인텐트 LECTURE_DATA 로 전달됨
 */
public class LectureItem extends RootItem implements Parcelable {

    public int weekState; // 주차 상태 (0: 이번 주, -1: 지난 주)
    public int lectureNo; // 강의 번호 (lecture_no)
    public int lectureWeek; // 강의 주차 (lecture_week)
    public int classNo; // 분반 번호 (class_no)
    public String title; // 강의명
    public String lectureDate; // 강의 일자 (lecture_date, yyyyMMdd)
    public String startTime; // 강의 시작 시간 (start_time)
    public String endTime; // 강의 종료 시간 (end_time)
    public String lectureType; // 강의 구분 (lecture_type)
    public String lectureCode; // 강의명 옆 괄호 표시 값
    public String className; // 분반 표시 값
    public String credit; // 학점 표시 값
    public String lectureHours; // 강의 시간 표시 값
    public String deptName; // 학과 표시 값
    public String grade; // 학과 옆 괄호 표시 값
    public String continuousYn; // 연강 여부 (Y/N)
    public String makeupYn; // 보강 여부 (Y/N)
    public int totalCount; // 전체 학생 수
    public int attendCount; // 출석 학생 수
    public int publicAttendCount; // 공결 학생 수
    public int acceptAttendCount; // 인정 학생 수
    public int lateCount; // 지각 학생 수
    public int earlyCount; // 조퇴 학생 수
    public int absentCount; // 결석 학생 수
    public String roomName; // 강의실 이름
    public String roomNumber; // 강의실 번호
    public String useLeave; // 퇴실 체크 사용 여부 (Y/N)

    public LectureItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. If a field is added here without
     * the matching write at the same position, every later value shifts: lectureNo would receive
     * weekState's int, and each string would land in the wrong field.
     */
    protected LectureItem(Parcel in) {
        viewType = in.readInt();
        weekState = in.readInt();
        lectureNo = in.readInt();
        lectureWeek = in.readInt();
        classNo = in.readInt();
        title = in.readString();
        lectureDate = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        lectureType = in.readString();
        lectureCode = in.readString();
        className = in.readString();
        credit = in.readString();
        lectureHours = in.readString();
        deptName = in.readString();
        grade = in.readString();
        continuousYn = in.readString();
        makeupYn = in.readString();
        totalCount = in.readInt();
        attendCount = in.readInt();
        publicAttendCount = in.readInt();
        acceptAttendCount = in.readInt();
        lateCount = in.readInt();
        earlyCount = in.readInt();
        absentCount = in.readInt();
        roomName = in.readString();
        roomNumber = in.readString();
        useLeave = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // viewType comes from RootItem and is written first, so the rebuilt item keeps the same
        // list row kind. writeString accepts null strings, and readString gives null back for
        // them.
        dest.writeInt(viewType);
        dest.writeInt(weekState);
        dest.writeInt(lectureNo);
        dest.writeInt(lectureWeek);
        dest.writeInt(classNo);
        dest.writeString(title);
        dest.writeString(lectureDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(lectureType);
        dest.writeString(lectureCode);
        dest.writeString(className);
        dest.writeString(credit);
        dest.writeString(lectureHours);
        dest.writeString(deptName);
        dest.writeString(grade);
        dest.writeString(continuousYn);
        dest.writeString(makeupYn);
        dest.writeInt(totalCount);
        dest.writeInt(attendCount);
        dest.writeInt(publicAttendCount);
        dest.writeInt(acceptAttendCount);
        dest.writeInt(lateCount);
        dest.writeInt(earlyCount);
        dest.writeInt(absentCount);
        dest.writeString(roomName);
        dest.writeString(roomNumber);
        dest.writeString(useLeave);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to unmarshal the item, for example when it is
     * read back from an intent extra; newArray supports creating typed arrays.
     */
    public static final Parcelable.Creator<LectureItem> CREATOR = new Parcelable.Creator<LectureItem>() {
        @Override
        public LectureItem createFromParcel(Parcel in) {
            return new LectureItem(in);
        }

        @Override
        public LectureItem[] newArray(int size) {
            return new LectureItem[size];
        }
    };
}
