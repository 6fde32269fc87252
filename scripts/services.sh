#!/usr/bin/env bash
# Installs (when missing) and starts what bi-manage needs on this machine: MariaDB with the
# bi_manage database, its user, schema and seed data; Redis; ZooKeeper and a Kafka broker on
# 127.0.0.1, run from the kafka_2.11 jar that Maven fetched. Running it twice is harmless.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=${BI_RUN_DIR:-/tmp/bi-manage}
mkdir -p "$RUN"

up() { # up HOST PORT: true when something listens there
	(exec 3<>"/dev/tcp/$1/$2") 2>/dev/null
}
wait_up() { # wait_up PORT [PID]: false when the port stays shut or the process ends first
	for _ in $(seq 1 60); do
		up 127.0.0.1 "$1" && return 0
		[ -z "${2:-}" ] || kill -0 "$2" 2>/dev/null || break
		sleep 1
	done
	echo "port $1 did not open" >&2; return 1
}

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server redis-server
fi

if ! up 127.0.0.1 3306; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	(mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 >"$RUN/mariadb.log" 2>&1 &)
	wait_up 3306
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS bi_manage DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'bi'@'localhost' IDENTIFIED BY 'bi';
CREATE USER IF NOT EXISTS 'bi'@'127.0.0.1' IDENTIFIED BY 'bi';
GRANT ALL ON bi_manage.* TO 'bi'@'localhost';
GRANT ALL ON bi_manage.* TO 'bi'@'127.0.0.1';
SQL
mariadb -uroot bi_manage <src/main/resources/sql/schema.sql
mariadb -uroot bi_manage <src/main/resources/sql/data.sql

if ! up 127.0.0.1 6379; then
	redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --logfile "$RUN/redis.log" --dir "$RUN"
	wait_up 6379
fi

# the classpath of the brokers and of the stand-ins (README)
[ target/services.cp -nt pom.xml ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/services.cp
if ! up 127.0.0.1 2181 || ! up 127.0.0.1 9092; then
	CP=$(cat target/services.cp)
	LOG="-Dlog4j.configuration=file:$PWD/scripts/services-log4j.properties"
	if ! up 127.0.0.1 2181; then
		# a fresh cluster: a kept snapshot would hold the last broker's registration until it expires
		rm -rf "$RUN/zookeeper" "$RUN/kafka-logs"
		printf 'dataDir=%s/zookeeper\nclientPort=2181\nclientPortAddress=127.0.0.1\n' "$RUN" >"$RUN/zoo.cfg"
		(java $LOG -cp "$CP" org.apache.zookeeper.server.quorum.QuorumPeerMain "$RUN/zoo.cfg" >"$RUN/zookeeper.log" 2>&1 &)
		wait_up 2181
	fi
	if ! up 127.0.0.1 9092; then
		cat >"$RUN/server.properties" <<EOF
broker.id=0
listeners=PLAINTEXT://127.0.0.1:9092
log.dirs=$RUN/kafka-logs
zookeeper.connect=127.0.0.1:2181
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
delete.topic.enable=true
group.initial.rebalance.delay.ms=0
EOF
		# a broker that just died keeps its registration until its ZooKeeper session expires: try again
		for try in 1 2 3; do
			java $LOG -cp "$CP" kafka.Kafka "$RUN/server.properties" >"$RUN/kafka.log" 2>&1 &
			wait_up 9092 $! && break
			[ $try -lt 3 ] || exit 1
			sleep 5
		done
	fi
	# the three fixed topics that the manage side listens on
	for topic in KAFKA_HEARTBEAT_TOPIC KAFKA_BUSINESS_TOPIC KAFKA_APP_ACK_TOPIC; do
		java $LOG -cp "$CP" kafka.admin.TopicCommand --zookeeper 127.0.0.1:2181 --create --if-not-exists \
			--topic "$topic" --partitions 1 --replication-factor 1 >/dev/null
	done
fi
echo "services up: MariaDB 3306, Redis 6379, ZooKeeper 2181, Kafka 9092"
