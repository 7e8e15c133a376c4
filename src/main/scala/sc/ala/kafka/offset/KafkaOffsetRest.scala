/*
 * Reads and resets the committed offset of one consumer group on partition 0 of one topic, using a
 * single broker given as host:port. Each public call opens a fresh SimpleConsumer through
 * onSimple, sends one offset request, and closes the consumer even when the action throws,
 * returning the broker reply as text.
 */
package sc.ala.kafka.offset

import kafka.api.{OffsetCommitRequest, OffsetFetchRequest}
import kafka.common.{ErrorMapping, OffsetAndMetadata, TopicAndPartition}
import kafka.consumer.SimpleConsumer

case class KafkaOffsetRest(broker: String,
                           group: String,
                           topic: String) {

  /**
   * Commits offset 0 for partition 0 and returns the commit response's string form.
   */
  def reset(): String = onSimple(_.commitOffsets(resetRequest).toString)

  def get(): String = onSimple {
    simple =>
      val response = simple.fetchOffsets(fetchRequest)
      if (response != null)
        // Entries whose partition or offset data is null are dropped, each kept line repeats the
        // whole response, and lines are joined by spaces.
        response.requestInfo.collect {
          case (tp, ome) if tp != null && ome != null =>
            val (o, m, e) = (ome.offset, ome.metadata, ome.error)
            // Shows the numeric error code alongside the simple class name of its mapped
            // exception.
            val errName = ErrorMapping.exceptionFor(e).getClass.getSimpleName
            s"$response\n$tp -> OffsetMetadataAndError($o,$m,$e($errName))"
        }.mkString(" ")
      else
        response.toString
  }

  private def onSimple[A](action: SimpleConsumer => A): A = {
    val simple = newSimpleConsumer()
    try {
      action(simple)
    } finally {
      simple.close()
    }
  }

  private def topicAndPartition0 = TopicAndPartition(topic, 0)
  private def topicAndPartition1 = TopicAndPartition(topic, 1)
  private def fetchRequest = OffsetFetchRequest(group, Seq(topicAndPartition0))
  private def resetRequest = OffsetCommitRequest(group, Map(topicAndPartition0 -> OffsetAndMetadata(0)), clientId = clientId)

  /**
   * Broker must contain a colon, or indexing the port part throws.
   */
  private def host = broker.split(":")(0)
  private def port = broker.split(":")(1).toInt

  private def clientId = OffsetCommitRequest.DefaultClientId
  private def soTimeout = 1000000
  private def bufferSize = 64 * 1024
  private def newSimpleConsumer() = new SimpleConsumer(host, port, soTimeout, bufferSize, clientId)
}
