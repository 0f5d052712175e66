/* libbellaZa stand-in: filled by the [ble] issue. */
