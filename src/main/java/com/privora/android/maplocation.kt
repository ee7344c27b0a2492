/*
 * Wraps a map point that keeps a latitude/longitude pair, an optional marker, a title, an icon and
 * a tag. Setting latitude or longitude rebuilds _LatLng from both values. Setting address geocodes
 * the text and then sets both coordinates, so every way of placing the point ends in _LatLng,
 * which distanceto reads. Each constructor except the Char one first runs the no-argument
 * constructor() hook and then the matching overridable hook. The companion geocodes text into
 * several locations at once.
 */
package com.privora.android

import com.google.android.gms.maps.model.LatLng

open class maplocation {
    var _LatLng: LatLng = LatLng(0.0, 0.0)
    var _Marker: com.google.android.gms.maps.model.Marker? = null

    /**
     * Built from the current activity when the object is created, so constructing a maplocation
     * needs mobileapplication.currentActivity() to be usable as a Context.
     */
    private val geoCoder: android.location.Geocoder = android.location.Geocoder(mobileapplication.currentActivity() as android.content.Context)

    @XojoIntrospection(OrigName = "Title", OrigType = "String")
    open var title: xojostring = invoke("")

    @XojoIntrospection(OrigName = "Icon", OrigType = "Picture")
    open var icon: com.privora.android.picture? = null

    @XojoIntrospection(OrigName = "Animated", OrigType = "Boolean")
    open var animated: Boolean = false

    @XojoIntrospection(OrigName = "Tag", OrigType = "Variant")
    open var tag: com.privora.android.xojovariant? = null

    @XojoIntrospection(OrigName = "Latitude", OrigType = "Double", CanWrite = false)
    open var latitude: xojonumber = invoke(0.0)
        set(value) {
            field = value
            // Uses the longitude already stored, so setting latitude then longitude, as the hooks
            // and moveto do, passes through a point with the new latitude and the old longitude
            // until the second setter completes it.
            _LatLng = LatLng(value.toDouble(), longitude.toDouble())
        }

    @XojoIntrospection(OrigName = "Longitude", OrigType = "Double", CanWrite = false)
    open var longitude: xojonumber = invoke(0.0)
        set(value) {
            field = value
            _LatLng = LatLng(latitude.toDouble(), value.toDouble())
        }

    @XojoIntrospection(OrigName = "Address", OrigType = "String", CanWrite = false)
    open var address: xojostring = invoke("")
        get() = field
        set(value) {
            field = value
            // Asks for at most one match, and the first result's coordinates go through the
            // latitude and longitude setters so _LatLng follows. A null or empty result throws,
            // after field already holds the new text.
            val addresses = geoCoder.getFromLocationName(value.toString(), 1)
            if (addresses != null && addresses.isNotEmpty()) {
                val address = addresses[0]
                latitude = xojonumber(address.latitude, get_doubletype())
                longitude = xojonumber(address.longitude, get_doubletype())
            } else {
                throw invalidargumentexception("Address not found: $value")
            }
        }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(lat: xojonumber, lng: xojonumber, tg: xojovariant? = null) : this() {
        // this() has already run the no-argument hook, so a subclass overriding both hooks sees
        // constructor() first and then this one.
        constructor(lat, lng, tg)
    }

    @XojoIntrospection(OrigName = "Constructor")
    constructor(addr: xojostring, tg: xojovariant? = null) : this() {
        constructor(addr, tg)
    }

    constructor() {
        constructor()
    }

    // Runs the field initializers only, without calling the constructor() hook
    constructor(c: Char) {}

    // Overridable initialization hooks called by the constructors
    open fun constructor() {}

    open fun constructor(addr: xojostring, tg: xojovariant? = null) {
        address = addr
        tag = tg
    }

    open fun constructor(lat: xojonumber, lng: xojonumber, tg: xojovariant? = null) {
        latitude = lat
        longitude = lng
        tag = tg
    }

    @XojoIntrospection(OrigName = "DistanceTo", OrigType = "Double")
    open fun distanceto(location: maplocation): xojonumber {
        // computeDistanceBetween gives metres over the sphere, and dividing by 1000 returns
        // kilometres, so 2500 m becomes 2.5.
        val meters = com.google.maps.android.SphericalUtil.computeDistanceBetween(_LatLng, location._LatLng)
        return xojonumber(meters / 1000.0, get_doubletype())
    }

    @XojoIntrospection(OrigName = "MoveTo")
    open fun moveto(lat: xojonumber, lng: xojonumber) {
        latitude = lat
        longitude = lng
    }

    @XojoIntrospection(OrigName = "MoveTo")
    open fun moveto(location: xojostring) {
        // Building a temporary maplocation geocodes the text through its address setter, which
        // throws if nothing matches. Only its coordinates are copied, so this object's address,
        // title and tag stay unchanged.
        val loc = maplocation(location)
        latitude = loc.latitude
        longitude = loc.longitude
    }

    @XojoIntrospection(OrigName = "PointsOfInterest", OrigType = "String()")
    @Throws(platformnotsupportedexception::class)
    open fun pointsofinterest(): xojoarray<xojostring>? {
        throw platformnotsupportedexception("Not supported on Android.")
    }

    companion object {

        @XojoIntrospection(OrigName = "LookupAddress", OrigType = "MapLocation")
        fun lookupaddress(addr: xojostring): xojoarray<maplocation>? {
            val geoCoder: android.location.Geocoder = android.location.Geocoder(mobileapplication.currentActivity() as android.content.Context)
            // Asks for up to ten matches, and each becomes a new maplocation through the
            // latitude/longitude constructor, so the returned locations carry no address text.
            // With no match it throws instead of returning an empty array.
            val addresses: MutableList<android.location.Address>? = geoCoder.getFromLocationName(addr.toString(), 10)
            val locations = xojoarray<maplocation>(null)
            if (addresses != null && !addresses.isEmpty()) {
                for (address in addresses) {
                    val latitude = xojonumber(address.latitude, get_doubletype())
                    val longitude = xojonumber(address.longitude, get_doubletype())
                    val loc = maplocation(latitude, longitude)
                    locations.add(loc)
                }
            } else {
                throw invalidargumentexception("Address not found: $addr")
            }
            return locations
        }

    }

}
