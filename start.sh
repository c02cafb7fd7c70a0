#!/usr/bin/env bash
# The start command: builds, starts the API stand-in server (stubs/apiserver) on a free loopback port as its own
# process, then launches the app under Robolectric from its launcher with AppConfig.baseUrl at that server.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
: > target/apiserver.log
java -cp "target/classes:$(cat target/classpath.txt)" apiserver.ApiServer 0 > target/apiserver.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q '^http' target/apiserver.log; do sleep 0.2; done
mvn -B -q surefire:test -Dtest=AppLaunch -Dapi.url="$(grep -m1 '^http' target/apiserver.log)"
