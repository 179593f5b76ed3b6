#!/usr/bin/env bash
# ./run.sh test  : builds, starts the stand-in school server, runs the tests, stops the server.
# ./run.sh start : builds, starts the stand-in server and launches the app (IntroActivity) in
#                  Robolectric, printing each screen it reaches.
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-test}
bash stubs/start.sh
trap 'bash stubs/stop.sh' EXIT
case "$mode" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "${@:2}" ;;
    *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
