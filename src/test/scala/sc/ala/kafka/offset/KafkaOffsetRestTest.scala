/*
 * Runs KafkaOffsetRest against an embedded ZooKeeper and one Kafka broker. A consumer commits
 * offsets for group "g" on a two-partition topic, and the test reads them back as text, resets
 * them and checks both partitions. A second test checks that a broker string without a port fails.
 */
package sc.ala.kafka.offset

import java.util.Collections.singletonMap
import kafka.server.KafkaConfig
import kafka.utils.{TestUtils, ZkUtils}
import kafka.zk.EmbeddedZookeeper
import org.apache.kafka.clients.consumer.OffsetAndMetadata
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.protocol.SecurityProtocol.PLAINTEXT
import org.junit.Assert._
import org.junit.Test

class KafkaOffsetRestTest {

  @Test def getAndResetThroughRealBroker(): Unit = {
    val zk = new EmbeddedZookeeper
    val zkConnect = s"localhost:${zk.port}"
    val server = TestUtils.createServer(KafkaConfig.fromProps(TestUtils.createBrokerConfig(0, zkConnect)))
    val zkUtils = ZkUtils(zkConnect, 30000, 30000, false)
    try {
      // Topic "t" gets two partitions and a replication factor of one, so partition 1 exists for
      // the second commit.
      TestUtils.createTopic(zkUtils, "t", 2, 1, Seq(server))
      val broker = s"localhost:${TestUtils.boundPort(server)}"
      val consumer = TestUtils.createNewConsumer(broker, "g", securityProtocol = PLAINTEXT)
      def commit(p: Int, o: Long) = consumer.commitSync(singletonMap(new TopicPartition("t", p), new OffsetAndMetadata(o)))
      commit(0, 5)
      commit(1, 7)
      val offsets = KafkaOffsetRest(broker, "g", "t")
      assertTrue(offsets.get(), offsets.get().contains("[t,0] -> OffsetMetadataAndError(5,"))
      offsets.reset()
      assertTrue(offsets.get(), offsets.get().contains("[t,0] -> OffsetMetadataAndError(0,"))
      assertEquals(7L, consumer.committed(new TopicPartition("t", 1)).offset)
      consumer.close()
      // A group that never committed reads -1 for partition 0.
      assertTrue(KafkaOffsetRest(broker, "other", "t").get().contains("[t,0] -> OffsetMetadataAndError(-1,"))
    } finally {
      // Teardown reverses startup, so the broker stops before the ZooKeeper it registered with.
      zkUtils.close()
      server.shutdown()
      zk.shutdown()
    }
  }

  /**
   * A broker address lacking ":port" makes get throw ArrayIndexOutOfBoundsException.
   */
  @Test(expected = classOf[ArrayIndexOutOfBoundsException])
  def brokerWithoutPortThrows(): Unit = KafkaOffsetRest("localhost", "g", "t").get()
}
