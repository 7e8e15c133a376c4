/*
 * Declares the package-wide Offsets alias, a map from Int keys to Long values.
 */
package sc.ala.kafka

package object offset {
  type Offsets = Map[Int, Long]
}
