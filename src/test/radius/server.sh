#!/bin/sh
# Test RADIUS server: Debian 12's FreeRADIUS 3.2 (apt-get install -y freeradius),
# i.e. a copy of /etc/freeradius/3.0 with the overlay in raddb/ beside this script.
#   server.sh start   copy + patch the config into target/radius/raddb, make the
#                     test certificates, start `freeradius -X` (no-op if running)
#   server.sh stop    stop it
#   server.sh status  exit 0 if running
# Must run as root. Auth 1812, acct 1813 (packaged listen: all addresses);
# client 127.0.0.1 (and ::1), secret testing123 (packaged clients.conf).
# Files: target/radius/radius.log (debug log), target/radius/radius.pid,
#        target/radius/raddb/certs/{ca.pem,client.p12,client.pem} (password whatever),
#        target/radius/log/radacct/127.0.0.1/detail-YYYYMMDD (accounting records).
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../../.." && pwd)
DIR=$ROOT/target/radius
RADDB=$DIR/raddb
LOG=$DIR/radius.log
PIDFILE=$DIR/radius.pid

running() {
    [ -s "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null
}

fail() {
    echo "server.sh: $*" >&2
    [ -f "$LOG" ] && { echo "--- tail of $LOG:" >&2; tail -n 40 "$LOG" >&2; }
    exit 1
}

# A service started by the package install would hold ports 1812/1813.
stop_packaged_service() {
    if command -v systemctl >/dev/null 2>&1 && systemctl is-active --quiet freeradius 2>/dev/null; then
        echo "server.sh: stopping the packaged freeradius service" >&2
        systemctl stop freeradius
    fi
    pkg=/run/freeradius/freeradius.pid
    if [ -s $pkg ] && kill -0 "$(cat $pkg)" 2>/dev/null; then
        echo "server.sh: stopping the packaged freeradius daemon (pid $(cat $pkg))" >&2
        kill "$(cat $pkg)"
        sleep 1
    fi
}

start() {
    if running; then
        echo "server.sh: already running (pid $(cat "$PIDFILE"))"
        return 0
    fi
    command -v freeradius >/dev/null 2>&1 || fail "freeradius not installed (apt-get install -y freeradius)"
    stop_packaged_service

    rm -rf "$RADDB" "$DIR/log" "$PIDFILE" "$LOG"
    mkdir -p "$DIR/log"
    cp -a /etc/freeradius/3.0 "$RADDB"
    cp -r "$HERE/raddb/." "$RADDB/"
    # -d alone does not move ${raddbdir}/${logdir}: point them at the copy / target.
    sed -i -e "s|^raddbdir = .*|raddbdir = $RADDB|" \
           -e "s|^logdir = .*|logdir = $DIR/log|" "$RADDB/radiusd.conf"
    grep -q "^raddbdir = $RADDB\$" "$RADDB/radiusd.conf" &&
        grep -q "^logdir = $DIR/log\$" "$RADDB/radiusd.conf" ||
        fail "could not patch $RADDB/radiusd.conf"

    # Test CA, server and client certificates. bootstrap runs `make all` when
    # make exists; without make it skips client.p12/client.pem, made here the
    # way the Makefile does.
    (
        cd "$RADDB/certs"
        sh bootstrap
        [ -f client.p12 ] || openssl pkcs12 -export -in client.crt -inkey client.key \
            -out client.p12 -passin pass:whatever -passout pass:whatever
        [ -f client.pem ] || openssl pkcs12 -in client.p12 -out client.pem \
            -passin pass:whatever -passout pass:whatever
    ) > "$DIR/certs.log" 2>&1 || { tail -n 20 "$DIR/certs.log" >&2; fail "certificate bootstrap failed"; }

    # freeradius drops to freerad: give it the config, keys and log folder.
    chown -R freerad:freerad "$RADDB" "$DIR/log"
    if ! runuser -u freerad -- test -r "$RADDB/certs/server.key" -a -w "$DIR/log"; then
        # the project lies under a folder freerad cannot enter: stay root
        echo "server.sh: $DIR not reachable by user freerad; running as root" >&2
        sed -i -e 's/^\(\s*\)\(user\|group\) = freerad/\1#\2 = freerad/' "$RADDB/radiusd.conf"
    fi

    freeradius -X -d "$RADDB" > "$LOG" 2>&1 < /dev/null &
    echo $! > "$PIDFILE"

    i=0
    while ! grep -q "Ready to process requests" "$LOG"; do
        running || { rm -f "$PIDFILE"; fail "freeradius exited"; }
        i=$((i + 1))
        [ $i -le 120 ] || { stop; fail "freeradius not ready after 60 s"; }
        sleep 0.5
    done
    echo "server.sh: freeradius running (pid $(cat "$PIDFILE")), log $LOG"
}

stop() {
    if running; then
        pid=$(cat "$PIDFILE")
        kill "$pid"
        i=0
        while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.2; i=$((i + 1)); done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "server.sh: stopped freeradius (pid $pid)"
    fi
    rm -f "$PIDFILE"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    status) if running; then echo "running (pid $(cat "$PIDFILE"))"; else echo "not running"; exit 1; fi ;;
    *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
