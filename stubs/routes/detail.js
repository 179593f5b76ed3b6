// 학생 상세 (UserDetailDialog 의 사진, 푸시), 학생 주차별 출석 (StudentDetailAttendListActivity), 비콘 출석 체크 (VirtualBeaconActivity)
'use strict';

const crypto = require('crypto');
const zlib = require('zlib');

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

// PNG 파일의 청크 하나
function pngChunk(type, data) {
    const length = Buffer.alloc(4);
    length.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(body) >>> 0);
    return Buffer.concat([length, body, crc]);
}

// 한 가지 색으로 채운 size x size RGB PNG
function solidPng(size, rgb) {
    const header = Buffer.alloc(13);
    header.writeUInt32BE(size, 0);
    header.writeUInt32BE(size, 4);
    header[8] = 8; // 비트 깊이
    header[9] = 2; // RGB
    const row = Buffer.alloc(1 + size * 3); // 줄마다 필터 0 + 픽셀
    for (let x = 0; x < size; x++) {
        row[1 + x * 3] = rgb[0];
        row[2 + x * 3] = rgb[1];
        row[3 + x * 3] = rgb[2];
    }
    const pixels = Buffer.concat(Array(size).fill(row));
    return Buffer.concat([
        Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
        pngChunk('IHDR', header),
        pngChunk('IDAT', zlib.deflateSync(pixels)),
        pngChunk('IEND', Buffer.alloc(0))
    ]);
}

// 학생마다 다른 색 (학번의 해시)
function photoColor(studentNo) {
    const hash = crypto.createHash('md5').update(String(studentNo)).digest();
    return [64 + hash[0] % 160, 64 + hash[1] % 160, 64 + hash[2] % 160];
}

module.exports = function (app) {
    // 학생 한 명의 강의(분반) 주차별 출석. lecture_date 는 yyyyMMdd, start_time / end_time 은 HHmm,
    // time_* 는 yyyyMMddHHmmss, 아직 기록이 없는 주차는 attend_state_cd 가 빈 값
    app.post('/api/pro/selectStudentAttendList.do', (params, ctx) => {
        ctx.user(params);
        ctx.need(params, 'lecture_no', 'class_no', 'student_no');
        if (!(ctx.seed.students || []).some((s) => s.student_no === params.student_no)) {
            return ctx.fail('error.api.data_not_found');
        }
        const weeks = (ctx.seed.weeks || [])
            .filter((w) => String(w.lecture_no) === String(params.lecture_no) && String(w.class_no) === String(params.class_no))
            .sort((a, b) => Number(a.lecture_week) - Number(b.lecture_week));
        return ctx.ok(weeks.map((w) => {
            const record = (ctx.seed.attendance || []).find((a) => a.student_no === params.student_no
                && sameWeek(a, w.lecture_no, w.lecture_week, w.class_no)) || {};
            const lectureDate = ctx.resolveDate(w.lecture_date);
            const code = record.attend_state_cd;
            return {
                lecture_no: w.lecture_no,
                lecture_week: w.lecture_week,
                class_no: w.class_no,
                lecture_date: lectureDate,
                start_time: String(w.start_time || '').slice(0, 4),
                end_time: String(w.end_time || '').slice(0, 4),
                attend_state_cd: code === undefined || code === null ? '' : String(code),
                time_attend: fullTime(record.time_attend, lectureDate, ctx),
                time_middle: fullTime(record.time_middle, lectureDate, ctx),
                time_leave: fullTime(record.time_leave, lectureDate, ctx)
            };
        }));
    });

    // 학생 사진 (UserDetailDialog 의 Glide): 학생마다 색이 다른 64x64 PNG
    app.get('/api/pro/image/*', (params, ctx) => {
        const studentNo = decodeURIComponent(params['*']);
        if (!(ctx.seed.students || []).some((s) => s.student_no === studentNo)) {
            return { raw: 'not found', contentType: 'text/plain; charset=utf-8' };
        }
        return { raw: solidPng(64, photoColor(studentNo)), contentType: 'image/png' };
    });

    // FCM 의 send (https://fcm.googleapis.com/fcm/send) 대역: JSON 본문 {to, notification|data}.
    // to 가 seed 학생의 fcm_id 이면 성공, 아니면 results 에 NotRegistered
    app.post('/fcm/send', (params, ctx) => {
        const raw = params.__raw;
        let message = {};
        try {
            message = JSON.parse(raw || '{}');
        } catch (e) {
            return { raw: 'JSON_PARSING_ERROR: ' + e.message, contentType: 'text/plain; charset=utf-8' };
        }
        const registered = message.to && (ctx.seed.students || []).some((s) => s.fcm_id && s.fcm_id === message.to);
        (ctx.seed.fcm_messages = ctx.seed.fcm_messages || []).push({
            to: message.to, notification: message.notification, data: message.data, sent: Boolean(registered)
        });
        return {
            multicast_id: crypto.randomInt(1, 2 ** 47),
            success: registered ? 1 : 0,
            failure: registered ? 0 : 1,
            canonical_ids: 0,
            results: [registered
                ? { message_id: '0:' + Date.now() + '%' + crypto.randomBytes(8).toString('hex') }
                : { error: message.to ? 'NotRegistered' : 'MissingRegistration' }]
        };
    });

    // 비콘 출석 체크 시작: 그 주차에 limit_time 초 동안 체크 창을 연다. type 1 출석 / 2 중간 / 3 퇴실.
    // valid_date 는 서울 yyyyMMddHHmmss
    app.post('/api/pro/setBeaconAttend.do', (params, ctx) => {
        ctx.user(params);
        ctx.need(params, 'lecture_no', 'lecture_week', 'class_no', 'limit_time', 'type');
        if (!['1', '2', '3'].includes(params.type)) {
            return ctx.fail('error.api.unable_to_process');
        }
        if (!(ctx.seed.weeks || []).some((w) => sameWeek(w, params.lecture_no, params.lecture_week, params.class_no))) {
            return ctx.fail('error.api.data_not_found');
        }
        const check = {
            lecture_no: params.lecture_no,
            lecture_week: params.lecture_week,
            class_no: params.class_no,
            type: params.type,
            start_date: seoulTimestamp(new Date()),
            valid_date: seoulTimestamp(new Date(Date.now() + Number(params.limit_time) * 1000))
        };
        (ctx.seed.beacon_checks = ctx.seed.beacon_checks || []).push(check);
        return ctx.ok({ valid_date: check.valid_date });
    });
};
