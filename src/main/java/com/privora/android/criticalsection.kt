package com.privora.android

open class criticalsection {

	constructor()

	constructor(c: Char) : this()

	/**
	 * Created with a count of 1; enter, leave and tryenter all go through it.
	 */
	private var _Semaphore = semaphore(invoke(1))


	@XojoIntrospection(OrigName = "Types")
	enum class types(open val value: xojonumber) : _EnumInteger {

		cooperative(invoke(0)),
		preemptive(invoke(1)),

		; override fun IntegerValue() = value

		companion object {

			operator fun invoke(value: xojonumber) =	entries.first { it.value == value }

		}

	}

	/// <summary>Call .Type to set this value.</summary>
	@XojoIntrospection(OrigName = "Type", OrigType = "Types")
	open var type: types? = types.cooperative
		@Throws(nilobjectexception::class)
		set(value) {

			// Assigning the current type does nothing, and the semaphore is not touched.
			if (value == type) { return }

			// The field is stored only after the semaphore switches, so a refused change (null, or
			// a held section) leaves the type as it was.
			val newType: semaphore.types = when (value) { types.cooperative -> { semaphore.types.cooperative } ; types.preemptive -> { semaphore.types.preemptive } ; else -> { throw nilobjectexception() }  }
			_Semaphore.type = newType
			field = value

		}

	open fun enter() {

		_Semaphore.signal()

	}

	open fun leave() {

		_Semaphore.release()

	}

	open fun tryenter(): Boolean {

		return _Semaphore.trysignal()

	}

}
