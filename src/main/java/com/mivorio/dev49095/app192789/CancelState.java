/*
 * Five named stages for an operation that can be cancelled or fail.
 */
package com.mivorio.dev49095.app192789;

enum CancelState {
    PENDING,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE;
}
