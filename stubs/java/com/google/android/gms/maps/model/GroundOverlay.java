// Stand-in for com.google.android.gms.maps.model.GroundOverlay (play-services-maps); only named
// as the type of a click listener here.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
}
