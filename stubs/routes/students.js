// 학생 목록 화면 (LectureStudentFragment): 주차 목록, 주차별 학생과 출결 횟수, 출결 변경, 인증코드 발급
'use strict';

const crypto = require('crypto');

// 출결 코드별 횟수 필드 (나머지 코드와 빈 코드는 stud_cnt_no)
const COUNT_FIELDS = {
    '1': 'stud_cnt_attend',
    '2': 'stud_cnt_pub_attend',
    '3': 'stud_cnt_acp_attend',
    '4': 'stud_cnt_late',
    '5': 'stud_cnt_early',
    '6': 'stud_cnt_absent'
};

// 바꿀 수 없는 출결 (공결, 인정, 휴강)
const LOCKED_CODES = ['2', '3', '8'];

// 주차 키 (강의, 주차, 분반) 비교. 앱은 숫자를 문자열로 보낸다
function sameWeek(record, lectureNo, lectureWeek, classNo) {
    return String(record.lecture_no) === String(lectureNo)
        && String(record.lecture_week) === String(lectureWeek)
        && String(record.class_no) === String(classNo);
}

// 서울 시각 yyyyMMddHHmmss
function seoulTimestamp(date) {
    const parts = {};
    const format = new Intl.DateTimeFormat('en-US', {
        timeZone: 'Asia/Seoul', hourCycle: 'h23',
        year: 'numeric', month: '2-digit', day: '2-digit', hour: '2-digit', minute: '2-digit', second: '2-digit'
    });
    for (const part of format.formatToParts(date)) {
        parts[part.type] = part.value;
    }
    return parts.year + parts.month + parts.day + parts.hour + parts.minute + parts.second;
}

// 출결 시각을 앱이 읽는 yyyyMMddHHmmss 로 (seed 의 HHmmss 는 강의일을 앞에 붙인다)
function fullTime(value, lectureDate, ctx) {
    const resolved = ctx.resolveDate(value === undefined || value === null ? '' : String(value));
    if (/^\d{6}$/.test(resolved)) {
        return lectureDate + resolved;
    }
    return /^\d{14}$/.test(resolved) ? resolved : '';
}

// 학생 한 명의 응답 행: 선택한 주차의 출결과, 그 강의(분반) 전체 출결 기록으로 센 횟수
function studentRow(student, params, ctx) {
    const records = (ctx.seed.attendance || []).filter((a) => a.student_no === student.student_no
        && String(a.lecture_no) === String(params.lecture_no) && String(a.class_no) === String(params.class_no));
    const week = records.find((a) => String(a.lecture_week) === String(params.lecture_week)) || {};
    const weekInfo = (ctx.seed.weeks || []).find((w) => sameWeek(w, params.lecture_no, params.lecture_week, params.class_no)) || {};
    const lectureDate = ctx.resolveDate(weekInfo.lecture_date) || '';
    const code = week.attend_state_cd === undefined || week.attend_state_cd === null ? '' : String(week.attend_state_cd);

    const counts = {
        stud_cnt_all: records.length,
        stud_cnt_attend: 0,
        stud_cnt_pub_attend: 0,
        stud_cnt_acp_attend: 0,
        stud_cnt_late: 0,
        stud_cnt_early: 0,
        stud_cnt_absent: 0,
        stud_cnt_no: 0
    };
    for (const record of records) {
        counts[COUNT_FIELDS[String(record.attend_state_cd)] || 'stud_cnt_no']++;
    }

    return Object.assign({
        student_no: student.student_no,
        student_nm: student.name,
        student_photo: student.photo || '',
        student_device: student.device || '',
        student_fcm_id: student.fcm_id || '',
        dept_nm: student.dept || '',
        status_type: student.status_type || '',
        attend_state_cd: code,
        time_attend: fullTime(week.time_attend, lectureDate, ctx),
        time_middle: fullTime(week.time_middle, lectureDate, ctx),
        time_leave: fullTime(week.time_leave, lectureDate, ctx)
    }, counts);
}

module.exports = function (app) {
    // 강의의 주차 목록 (주차 스피너). lecture_date 는 yyyyMMdd ('TODAY' 는 오늘), start_time / end_time 은 HHmm
    // (앱이 checkAttendable 에서 lecture_date + HHmm + "00" 으로 yyyyMMddHHmmss 를 만든다. seed 의 HHmmss 는 앞 4자리)
    app.post('/api/pro/selectSimpleLectureDetail.do', (params, ctx) => {
        ctx.user(params);
        ctx.need(params, 'lecture_no');
        const weeks = (ctx.seed.weeks || []).filter((w) => String(w.lecture_no) === String(params.lecture_no));
        return ctx.ok(weeks.map((w) => ({
            lecture_no: w.lecture_no,
            lecture_week: w.lecture_week,
            class_no: w.class_no,
            lecture_date: ctx.resolveDate(w.lecture_date),
            start_time: String(w.start_time || '').slice(0, 4),
            end_time: String(w.end_time || '').slice(0, 4),
            lecture_type: w.lecture_type
        })));
    });

    // 한 주차의 수강 학생 (student_no 가 있으면 그 학생만: UserDetailDialog)
    app.post('/api/pro/selectStudent.do', (params, ctx) => {
        ctx.user(params);
        ctx.need(params, 'lecture_no', 'lecture_week', 'class_no');
        const students = (ctx.seed.students || []).filter((s) =>
            (s.lectures || []).map(String).includes(String(params.lecture_no))
            && (!params.student_no || s.student_no === params.student_no));
        return ctx.ok(students.map((s) => studentRow(s, params, ctx)));
    });

    // lecture_data (JSON 배열: lecture_no, student_no, lecture_week, class_no) 학생들의 출결을 attend_state_cd 로 바꾼다
    app.post('/api/pro/updateAttend.do', (params, ctx) => {
        ctx.user(params);
        ctx.need(params, 'attend_state_cd', 'lecture_data');
        const targets = JSON.parse(params.lecture_data);
        const attendance = ctx.seed.attendance = ctx.seed.attendance || [];

        const found = targets.map((t) => attendance.find((a) => a.student_no === String(t.student_no)
            && sameWeek(a, t.lecture_no, t.lecture_week, t.class_no)));
        if (found.some((a) => a && LOCKED_CODES.includes(String(a.attend_state_cd)))) {
            return ctx.fail('error.api.attend_not_editable');
        }

        // seed 의 출결 코드는 숫자로 저장한다
        const attendStateCd = Number(params.attend_state_cd);
        targets.forEach((t, i) => {
            if (found[i]) {
                found[i].attend_state_cd = attendStateCd;
            } else {
                attendance.push({
                    lecture_no: t.lecture_no,
                    lecture_week: t.lecture_week,
                    class_no: t.class_no,
                    student_no: String(t.student_no),
                    attend_state_cd: attendStateCd,
                    time_attend: '',
                    time_middle: '',
                    time_leave: ''
                });
            }
        });
        return ctx.ok(targets.length);
    });

    // 인증코드 발급: limit_time 초 동안 유효, type 1 출석 / 2 중간 / 3 퇴실. valid_date 는 서울 yyyyMMddHHmmss
    app.post('/api/pro/setAuthAttend.do', (params, ctx) => {
        ctx.user(params);
        ctx.need(params, 'lecture_no', 'lecture_week', 'class_no', 'limit_time', 'type');
        if (!['1', '2', '3'].includes(params.type)) {
            return ctx.fail('error.api.unable_to_process');
        }
        const code = {
            lecture_no: params.lecture_no,
            lecture_week: params.lecture_week,
            class_no: params.class_no,
            type: params.type,
            auth_code: String(crypto.randomInt(0, 10000)).padStart(4, '0'),
            valid_date: seoulTimestamp(new Date(Date.now() + Number(params.limit_time) * 1000))
        };
        (ctx.seed.auth_codes = ctx.seed.auth_codes || []).push(code);
        return ctx.ok({ auth_code: code.auth_code, valid_date: code.valid_date });
    });
};
