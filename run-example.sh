#!/bin/bash
# ./run-example.sh JOB [ARGS...]: starts the backend stand-in and runs the example host for a job
# (init, products IDS..., purchase PRODUCT [ORDER], login; channels=ID,... picks the backend's pay list)
cd "$(dirname "$0")"
mvn -B -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dexample.job="$1" -Dexample.args="${*:2}" 2>&1 | grep -v "^\[Robolectric\] WARN\|^\[INFO\]\|^$"
