/*
 * Keeps the Tag Manager container holder in a static field, set from the container load callback.
 */
package com.velrotor.reader.utilities.statistic;

import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
