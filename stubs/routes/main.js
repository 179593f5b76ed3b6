// 웹뷰가 여는 교수 메인 페이지 (WebViewFragment.handleSchemeUrl 의 ucheck:// 링크)
'use strict';

function mainPage(params, ctx) {
    const phone = encodeURIComponent(ctx.seed.main_page.office_phone);
    const html = `<!DOCTYPE html>
<html lang="ko">
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>출석 관리</title>
<script>
    var userLoginToken = null;
    // 앱이 로그인 토큰을 넣어 준다
    function setUserLoginToken(token) {
        userLoginToken = token;
        try { localStorage.setItem('userLoginToken', token); } catch (e) {}
    }
    // 앱의 뒤로가기
    function setHistoryBack() {
        history.back();
    }
</script>
</head>
<body>
<h1>교수 메인</h1>
<ul>
    <li><a href="ucheck://requestPage?pageType=app&amp;nextPage=myLectureList">내 강의 목록</a></li>
    <li><a href="ucheck://requestPage?pageType=app&amp;nextPage=noticeList">공지사항</a></li>
    <li><a href="ucheck://requestPage?pageType=app&amp;nextPage=lectureObjectionList">출석 이의신청</a></li>
    <li><a href="ucheck://requestAction?actionType=call&amp;param=${phone}">학교 문의 전화</a></li>
    <li><a href="ucheck://session?order=logout">로그아웃</a></li>
</ul>
</body>
</html>
`;
    return { raw: html, contentType: 'text/html; charset=utf-8' };
}

module.exports = function (app) {
    app.get('/', mainPage);
    app.get('/index.html', mainPage);
};
