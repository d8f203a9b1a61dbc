/*
 * Defines the events that a MainProcessTracker sends. The first kind is a custom event carrying
 * category, action, label, value and a dimension map. The second is a screen-view event with no
 * data. A CustomEvent can only be built through create, which sets the data-warehouse dimension
 * before init checks the strings.
 */
package tracking.event

import app.eventbus.EventSender

sealed class TrackingEvent : EventSender.Event<MainProcessTracker, TrackingEvent> {

    data class CustomEvent private constructor(val category: String, val action: String, val label: String,
                                  val value: Long, val customDimensions: Map<CustomDimension, String>) : TrackingEvent() {
        /**
         * Blank or whitespace-only strings throw IllegalArgumentException. The value and the map
         * are not checked.
         */
        init {
            require(category.isNotBlank()) { "category must not be empty" }
            require(action.isNotBlank()) { "action must not be empty" }
            require(label.isNotBlank()) { "label must not be empty" }
        }

        override fun toString(): String =
                "Event(category=$category, action=$action, label=$label, value=$value, customDimensions=$customDimensions)"

        companion object {
            /**
             * Example: with dataWarehouse=true and an empty map the result is
             * {DATA_WAREHOUSE_EVENT="1"}, while a caller's own value for that key is kept. With
             * false the key is removed even if the caller set it.
             */
            fun create(category: String, action: String, label: String, value: Long = 0, dataWarehouse: Boolean = false,
                       customDimensions: Map<CustomDimension, String> = emptyMap()) : CustomEvent {
                val dataWarehouseKey = CustomDimension.DATA_WAREHOUSE_EVENT
                return CustomEvent(category, action, label, value,
                        if (dataWarehouse) {
                            if (dataWarehouseKey !in customDimensions) {
                                customDimensions + (dataWarehouseKey to "1")
                            } else {
                                customDimensions
                            }
                        } else {
                            customDimensions - dataWarehouseKey
                        })
            }
        }
    }

    class ScreenViewEvent protected constructor() : TrackingEvent() {
        /**
         * Every ScreenViewEvent equals every other one, so hashCode returns a constant to stay
         * consistent with equals.
         */
        override fun equals(other: Any?): Boolean = this === other || other is ScreenViewEvent

        override fun hashCode(): Int = 0

        override fun toString(): String = "ScreenView(screenName=null, customDimension=null)"
    }
}
