package com.zallevik.freeapps.bestandroidquranforfree;

/** State of a cancellable playlist task (store or expander). */
public enum TaskState {
  PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
