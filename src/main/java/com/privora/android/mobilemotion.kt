/*
 * Reads the device's gravity, rotation-vector, accelerometer and magnetometer sensors and keeps
 * the latest values as xojonumber fields, deriving yaw, pitch and roll from the last accelerometer
 * and magnetometer samples. Each instance registers itself as listener when constructed, and
 * onSensorChanged updates its private fields as events arrive. The companion holds one shared
 * instance, created by start() and cleared by stop(), and its static properties read from that
 * instance or return 0 when there is none. Changing the update interval re-registers every
 * listener at the new rate.
 */
package com.privora.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

open class mobilemotion : SensorEventListener, mobilecontrol, NonVisualControl
{
    // Backing value for the read-only name, changed only through _setName.
    private var _name: xojostring = com.privora.android.invoke("")
	@XojoIntrospection(OrigName = "Name", OrigType = "String", CanWrite = false)
	override var name: xojostring = com.privora.android.invoke("")
		get() = _name
    
    // Fetched once from the application context at construction, so that context must already be
    // available.
    private val sensorManager: SensorManager = mobileapplication.appContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    // Each sensor stays null on a device without that sensor type, and RegisterListeners then
    // skips it.
    private val gravitySensor: Sensor?
    private val rotationSensor: Sensor?
    private val accelerationSensor: Sensor?

    private var lastAccelerometerValues: FloatArray = floatArrayOf(0F,0F, 0F)
    private val magnetometerSensor: Sensor?
    private var lastMagnetometerValue: FloatArray = floatArrayOf(0F,0F, 0F)

    // Delegates to the no-argument constructor, so it also registers the listeners.
    constructor(c: Char) : this()

    constructor()
    {
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        accelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        this.RegisterListeners()
    }

    fun `constructor`() {}

    fun invoke(): mobilemotion
    {
        return this
    }
    
    companion object {
        @JvmStatic @Suppress("UNUSED_VALUE")
        fun _DebugInit()
        {
            var keep = 42
        }
        
        private var _MotionObject: mobilemotion? = null

        /**
         * Converts an untyped value to mobilemotion, unwrapping an xojovariant first; null input
         * raises nilobjectexception and a value of another type raises illegalcastexception.
         */
        operator fun invoke(tocast: Any?): mobilemotion
        {
            if(tocast == null)  throw nilobjectexception()
            try { return if(tocast is xojovariant) tocast.variantvalue as mobilemotion else tocast as mobilemotion }
            catch(e:NullPointerException){ throw nilobjectexception() }
            catch(e:ClassCastException){  throw illegalcastexception() }
        }
        
        @XojoIntrospection(OrigName = "Start")
        fun start()
        {
            // The previous shared instance, if any, stops receiving events before it is replaced,
            // so only one instance keeps listening.
            _MotionObject?.let { it.sensorManager.unregisterListener(it) }
            // The new instance registers its listeners in its constructor, then start() runs its
            // opening callback if one is set.
            _MotionObject = mobilemotion()
            _MotionObject!!._CallOpeningEvent()
        }

        @XojoIntrospection(OrigName = "Stop")
        fun stop()
        {
            // This expects start() to have run. The shared instance stops listening and is cleared,
            // so every static getter below returns 0.
            _MotionObject!!._CallClosingEvent()
            _MotionObject!!.sensorManager.unregisterListener(_MotionObject)
            _MotionObject = null
        }
        
        /**
         * A write has no effect while no instance exists, and start() builds a fresh instance
         * whose interval is 0, so a value set earlier is not carried over.
         */
        @XojoIntrospection(OrigName = "UpdateInterval", OrigType = "Integer")
        var updateinterval: xojonumber
            get() { return _MotionObject?.updateinterval ?: com.privora.android.invoke(0) }
            set(value)
            {
                _MotionObject?.updateinterval = value
            }

        /**
         * The static read-only readings below all follow this pattern: the shared instance's
         * private field, which the companion can reach, or 0 when stopped.
         */
        @XojoIntrospection(OrigName = "GravityAccelerationX", OrigType = "Double", CanWrite = false)
        val gravityaccelerationx: xojonumber
            get() { return _MotionObject?.gravityaccelerationx ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "GravityAccelerationY", OrigType = "Double", CanWrite = false)
        val gravityaccelerationy: xojonumber
            get() { return _MotionObject?.gravityaccelerationy ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "GravityAccelerationZ", OrigType = "Double", CanWrite = false)
        val gravityaccelerationz: xojonumber
            get() { return _MotionObject?.gravityaccelerationz ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "RotationRateX", OrigType = "Double", CanWrite = false)
        val rotationratex: xojonumber
            get() { return _MotionObject?.rotationratex ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "RotationRateY", OrigType = "Double", CanWrite = false)
        val rotationratey: xojonumber
            get() { return _MotionObject?.rotationratey ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "RotationRateZ", OrigType = "Double", CanWrite = false)
        val rotationratez: xojonumber
            get() { return _MotionObject?.rotationratez ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "UserAccelerationX", OrigType = "Double", CanWrite = false)
        val useraccelerationx: xojonumber
            get() { return _MotionObject?.useraccelerationx ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "UserAccelerationY", OrigType = "Double", CanWrite = false)
        val useraccelerationy: xojonumber
            get() { return _MotionObject?.useraccelerationy ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "UserAccelerationZ", OrigType = "Double", CanWrite = false)
        val useraccelerationz: xojonumber
            get() { return _MotionObject?.useraccelerationz ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "Pitch", OrigType = "Double", CanWrite = false)
        val pitch: xojonumber
            get() { return _MotionObject?.pitch ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "Roll", OrigType = "Double", CanWrite = false)
        val roll: xojonumber
            get() { return _MotionObject?.roll ?: com.privora.android.invoke(0) }

        @XojoIntrospection(OrigName = "Yaw", OrigType = "Double", CanWrite = false)
        val yaw: xojonumber
            get() { return _MotionObject?.yaw ?: com.privora.android.invoke(0) }

    }
    
    override fun onSensorChanged(event: SensorEvent?)
    {
        // A null event or any other sensor type matches no branch, but the orientation step below
        // still runs with the stored readings.
        when(event?.sensor?.type)
        {
            Sensor.TYPE_GRAVITY ->
            {
                // Gravity components along the device axes, in m/s².
                gravityaccelerationx = xojonumber(event!!.values[0], get_doubletype())
                gravityaccelerationy = xojonumber(event!!.values[1], get_doubletype())
                gravityaccelerationz = xojonumber(event!!.values[2], get_doubletype())
            }
            Sensor.TYPE_ROTATION_VECTOR ->
            {
                // Stores the rotation vector's x, y and z components, which are the rotation axis
                // scaled by sin(θ/2) and have no unit.
                rotationratex = xojonumber(event!!.values[0], get_doubletype())
                rotationratey = xojonumber(event!!.values[1], get_doubletype())
                rotationratez = xojonumber(event!!.values[2], get_doubletype())
            }
            Sensor.TYPE_MAGNETIC_FIELD ->
            {
                // Kept only as input for the orientation calculation.
                lastMagnetometerValue = event!!.values
            }
            Sensor.TYPE_ACCELEROMETER ->
            {
                // Accelerometer values include gravity, in m/s², and also feed the orientation
                // calculation.
                lastAccelerometerValues = event!!.values
                
                useraccelerationx = xojonumber(event!!.values[0], get_doubletype())
                useraccelerationy = xojonumber(event!!.values[1], get_doubletype())
                useraccelerationz = xojonumber(event!!.values[2], get_doubletype())
            }            
        }

        // calculate the pitch,yaw and roll
        if (lastAccelerometerValues.size >= 0 && lastMagnetometerValue.size >= 0)
        {
            // Builds a 3×3 rotation matrix held in 9 floats from the accelerometer and
            // magnetometer readings; the inclination matrix is filled but not read afterwards.
            var rotationMatrix = FloatArray(9)
            var inclinationMatrix = FloatArray(9)
            val success = SensorManager.getRotationMatrix(
                rotationMatrix,
                inclinationMatrix,
                lastAccelerometerValues,
                lastMagnetometerValue
            )
            // When getRotationMatrix reports failure, yaw, pitch and roll keep their previous
            // values.
            if (success)
            {
                var values = FloatArray(3)
                SensorManager.getOrientation(rotationMatrix, values)
                
                // getOrientation returns azimuth, pitch and roll in radians, in that order, so
                // azimuth becomes yaw.
                yaw = xojonumber(values[0], get_doubletype())
                pitch = xojonumber(values[1], get_doubletype())
                roll = xojonumber(values[2], get_doubletype())
            }
        }
    }
    
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int){ /* nothing */ }
    
    // These fields are written only by onSensorChanged and start at 0.0 until the matching sensor
    // reports.
    private var gravityaccelerationx: xojonumber = com.privora.android.invoke(0.0)
    private var gravityaccelerationy: xojonumber = com.privora.android.invoke(0.0)
    private var gravityaccelerationz: xojonumber = com.privora.android.invoke(0.0)
    private var rotationratex: xojonumber = com.privora.android.invoke(0.0)
    private var rotationratey: xojonumber = com.privora.android.invoke(0.0)
    private var rotationratez: xojonumber = com.privora.android.invoke(0.0)
    private var useraccelerationx: xojonumber = com.privora.android.invoke(0.0)
    private var useraccelerationy: xojonumber = com.privora.android.invoke(0.0)
    private var useraccelerationz: xojonumber = com.privora.android.invoke(0.0)
    private var pitch: xojonumber = com.privora.android.invoke(0.0)
    private var roll: xojonumber = com.privora.android.invoke(0.0)
    private var yaw: xojonumber = com.privora.android.invoke(0.0)
    
    // Each write unregisters this listener from all four sensors and registers it again so the new
    // rate takes effect.
    private var updateinterval: xojonumber = com.privora.android.invoke(0)
        set(value)
        {
            field = value
            sensorManager.unregisterListener(this, gravitySensor)
            sensorManager.unregisterListener(this, rotationSensor)
            sensorManager.unregisterListener(this, accelerationSensor)
            sensorManager.unregisterListener(this, magnetometerSensor)
            
            RegisterListeners()
        }
    
    private fun RegisterListeners()
    {
        // A non-zero interval is passed as a sampling period in microseconds, for example 20000
        // gives about 50 Hz; 0 selects SENSOR_DELAY_NORMAL, and values 1 to 3 match Android's
        // other delay constants.
        val updateIntervalUs = if (updateinterval != com.privora.android.invoke(0)) updateinterval.toInt() else SensorManager.SENSOR_DELAY_NORMAL

        // Only sensors present on the device are registered, so a missing sensor never delivers
        // events and its readings stay at 0.
        if (gravitySensor != null) {
            sensorManager.registerListener(this, gravitySensor, updateIntervalUs)
        }
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, updateIntervalUs)
        }
        if (accelerationSensor != null) {
            sensorManager.registerListener(this, accelerationSensor, updateIntervalUs)
        }
        if (magnetometerSensor != null) {
            sensorManager.registerListener(this, magnetometerSensor, updateIntervalUs)
        }
    }
    
    // Set through the hook methods and run by _CallOpeningEvent and _CallClosingEvent; each does
    // nothing while unset.
    private var openingMethod: ((mobilecontrol) -> Unit)? = null
    private var closingMethod: ((mobilecontrol) -> Unit)? = null
    
    override fun _CallOpeningEvent(){ openingMethod?.invoke(this) }
    override fun _CallClosingEvent(){ closingMethod?.invoke(this) }
    
    override fun hook_opening(opening: (mobilecontrol) -> Unit)
    {
        openingMethod = opening
    }

    override fun hook_closing(closing: (mobilecontrol) -> Unit)
    {
        closingMethod = closing
    }
    
    // Lets the framework set the name that the read-only name property returns.
    fun _setName( s: xojostring ) { _name = s }
}
