#!/bin/sh
# 대역 서버를 백그라운드로 띄우고 준비될 때까지 기다린다 (최대 30초)
cd "$(dirname "$0")" || exit 1
mkdir -p run
if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; then
    echo "stub server already running (pid $(cat run/server.pid))"
    exit 0
fi
node server.js > run/server.log 2>&1 &
pid=$!
i=0
while [ $i -lt 30 ]; do
    if grep -q "stub server ready" run/server.log; then
        echo "stub server started (pid $pid)"
        exit 0
    fi
    if ! kill -0 $pid 2>/dev/null; then
        break
    fi
    sleep 1
    i=$((i + 1))
done
echo "stub server did not start, see stubs/run/server.log:" >&2
tail -n 20 run/server.log >&2
kill $pid 2>/dev/null
exit 1
