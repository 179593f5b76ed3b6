// 교수의 강의 목록과 강의 주차 목록 (LectureListFragment, WeekLectureFragment)
'use strict';

// 출석 상태 코드별 집계 키 (1 출석, 2 공결, 3 인정출석, 4 지각, 5 조퇴, 6 결석)
const COUNT_KEYS = { 1: 'stud_cnt_attend', 2: 'stud_cnt_pub_attend', 3: 'stud_cnt_acp_attend',
    4: 'stud_cnt_late', 5: 'stud_cnt_early', 6: 'stud_cnt_absent' };

function sameLecture(record, lectureNo, classNo) {
    return String(record.lecture_no) === String(lectureNo) && String(record.class_no) === String(classNo);
}

// 강의(분반)의 출석 기록
function lectureRecords(ctx, lecture) {
    return (ctx.seed.attendance || []).filter((r) => sameLecture(r, lecture.lecture_no, lecture.class_no));
}

// 수강 인원: 강의 출석 기록에 나오는 학생 수
function studentCount(records) {
    return new Set(records.map((r) => String(r.student_no))).size;
}

// 상태별 학생 수: records 를 weekCount 로 나눈 평균 (내림 후 남는 수는 소수부가 큰 상태부터 1 씩, 합이 평균 합의 반올림이 되게)
function counts(records, total, weekCount) {
    const value = { stud_cnt_all: total };
    const codes = Object.keys(COUNT_KEYS);
    const averages = codes.map((code) =>
        weekCount > 0 ? records.filter((r) => String(r.attend_state_cd) === code).length / weekCount : 0);
    const floors = averages.map(Math.floor);
    let rest = Math.round(averages.reduce((a, b) => a + b, 0)) - floors.reduce((a, b) => a + b, 0);
    const order = codes.map((code, i) => i).sort((i, j) => (averages[j] - floors[j]) - (averages[i] - floors[i]));
    for (const i of order) {
        if (rest > 0 && averages[i] > floors[i]) {
            floors[i]++;
            rest--;
        }
    }
    codes.forEach((code, i) => { value[COUNT_KEYS[code]] = floors[i]; });
    return value;
}

// 교수의 강의 (아니면 no_assigned_lecture, 없으면 data_not_found)
function findLecture(ctx, professor, lectureNo, classNo) {
    const lecture = (ctx.seed.lectures || []).find((l) => sameLecture(l, lectureNo, classNo));
    if (!lecture) {
        throw new ctx.ApiError('error.api.data_not_found');
    }
    if (lecture.user_no !== professor.user_no) {
        throw new ctx.ApiError('error.api.no_assigned_lecture');
    }
    return lecture;
}

module.exports = function (app) {
    // 강의 목록: 진행된 주차(출석/공결/인정/지각/조퇴/결석 기록이 있는 주차)의 주차당 평균
    app.post('/api/pro/selectLectureList.do', (params, ctx) => {
        const professor = ctx.user(params);
        const lectures = (ctx.seed.lectures || []).filter((l) => l.user_no === professor.user_no);
        if (lectures.length === 0) {
            return ctx.fail('error.api.no_assigned_lecture');
        }
        return ctx.ok(lectures.map((lecture) => {
            const records = lectureRecords(ctx, lecture);
            const held = records.filter((r) => COUNT_KEYS[r.attend_state_cd]);
            const weekCount = new Set(held.map((r) => String(r.lecture_week))).size;
            return Object.assign({
                lecture_no: lecture.lecture_no,
                class_no: lecture.class_no,
                title: lecture.title,
                lecture_cd: lecture.lecture_cd,
                class_nm: lecture.class_nm,
                credit: lecture.credit,
                lecture_hours: lecture.lecture_hours,
                dept_nm: lecture.dept_nm,
                grade: lecture.grade,
                continuous_yn: lecture.continuous_yn,
                makeup_yn: lecture.makeup_yn,
                room_name: lecture.room_name,
                room_number: lecture.room_number
            }, counts(held, studentCount(records), weekCount));
        }));
    });

    // 강의 주차 목록: 주차별 상태 학생 수
    app.post('/api/pro/selectLectureWeekList.do', (params, ctx) => {
        const professor = ctx.user(params);
        ctx.need(params, 'lecture_no', 'class_no');
        const lecture = findLecture(ctx, professor, params.lecture_no, params.class_no);
        const records = lectureRecords(ctx, lecture);
        const total = studentCount(records);
        const weeks = (ctx.seed.weeks || []).filter((w) => sameLecture(w, lecture.lecture_no, lecture.class_no));
        if (weeks.length === 0) {
            return ctx.fail('error.api.data_not_found');
        }
        return ctx.ok(weeks.map((week) => Object.assign({
            lecture_no: lecture.lecture_no,
            class_no: lecture.class_no,
            lecture_week: week.lecture_week,
            title: lecture.title,
            lecture_date: ctx.resolveDate(week.lecture_date),
            start_time: week.start_time,
            end_time: week.end_time,
            lecture_type: week.lecture_type,
            use_leave: week.use_leave,
            room_name: lecture.room_name,
            room_number: lecture.room_number
        }, counts(records.filter((r) => String(r.lecture_week) === String(week.lecture_week)), total, 1))));
    });
};
