#!/usr/bin/env bash
# Starts Debian's mosquitto as the MQTT broker on 127.0.0.1:1883 unless one answers there already.
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
    mosquitto -d -p 1883
    for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break; sleep 0.1; done
fi
