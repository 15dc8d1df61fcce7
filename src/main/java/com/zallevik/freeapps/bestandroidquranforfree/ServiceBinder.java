package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Service;
import android.os.Binder;

/** A local binder that hands back the service that created it. */
public class ServiceBinder extends Binder {
  private final Service service;

  public ServiceBinder(final Service service) {
    this.service = service;
  }

  public Service getService() {
    return service;
  }
}
