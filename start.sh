#!/usr/bin/env bash
# Starts the stub backend (stubs/backend.js) and launches the app's launcher, SplashActivity,
# under Robolectric against it; prints the screen it reaches. "./start.sh walk" then goes through
# every job as a user would and prints each screen and result.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8787}
PORT=$port node stubs/backend.js &
backend=$!
trap 'kill $backend' EXIT
walk=false
[ "${1:-}" = walk ] && walk=true
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapi.url="http://127.0.0.1:$port/" -Dwalk=$walk
