#!/bin/sh
# start.sh 로 띄운 대역 서버를 pid 로 멈춘다
cd "$(dirname "$0")" || exit 1
if [ ! -f run/server.pid ]; then
    echo "stub server not running (no run/server.pid)"
    exit 0
fi
pid=$(cat run/server.pid)
kill "$pid" 2>/dev/null
while kill -0 "$pid" 2>/dev/null; do
    sleep 0.2
done
rm -f run/server.pid
echo "stub server stopped (pid $pid)"
