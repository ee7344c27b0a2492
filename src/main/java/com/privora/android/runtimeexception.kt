/*
 * Base exception for the runtime, carrying a xojostring message and an error number alongside the
 * JVM message passed to Exception. The secondary constructors chain into the xojostring one and
 * then call the overridable constructor hooks. stack and stackframes turn the JVM stack trace, or
 * the cause's trace for an androidexception with _UseCause, into strings and frames. The companion
 * unwraps variants and converts arbitrary exceptions.
 */
package com.privora.android

public open class runtimeexception : Exception {

	public constructor():this(invoke("")){
		// Property initializers have already run here, so an override of this hook can read msg
		// and errornumber.
		this.constructor()
	}

	public constructor(c: Char) : super() {
	}

	@XojoIntrospection(OrigName = "Constructor")
	public constructor(m:xojostring, en:xojonumber) :this(m) {
		// errornumber's initializer runs before this body, so the value the hook stores is kept.
		this.constructor(m, en)
	}

	public constructor(m: String) : this(xojostring(m)) {
	}

	public constructor(m:xojostring):super(m.toString()){
		msg = m
	}

	public constructor(cause:Throwable?) : super(cause){
		msg = xojostring(cause?.message)
	}

	public open fun constructor() {
	}

	public open fun constructor(m:xojostring, en:xojonumber) {
		errornumber = en
	}

	@XojoIntrospection(OrigName = "Message", OrigType = "String")
	public open fun message():xojostring {
		return msg
	}

	public open fun message(value:xojostring) {
		msg.remAssign(value)
	}

	public open fun setMessage(m:String) {
		msg.remAssign(xojostring(m))
	}

	@XojoIntrospection(OrigName = "Stack", OrigType = "String()")
	public open fun stack():xojoarray<xojostring> {
		val strace = if (this is androidexception && _UseCause) cause?.stackTrace else stackTrace
		var localstack = xojoarray<xojostring>()
		if (strace == null) {
			return localstack
		}
		for (trace in strace) {
			var istack = "${trace.className}.${trace.methodName}#${trace.lineNumber}"
			localstack.add(xojostring(istack))
		}
		return localstack
	}

	@XojoIntrospection(OrigName = "StackFrames", OrigType = "StackFrame")
	public open fun stackframes():xojoarray<stackframe>? {
		var pkg = mobileapplication.appContext().packageName + "."
		// frames of framework, runtime and synthetic classes are skipped below
		val strace = if (this is androidexception && _UseCause) cause?.stackTrace else stackTrace
		val localstack = xojoarray<stackframe>()
		if (strace == null) {
			return localstack
		}
		for (trace in strace) {
			var className = trace.className
			// With package com.example.app, the class com.example.app.mainscreen$Module becomes
			// mainscreen. Its frame is kept only if the method name is all lowercase, so
			// button1_pressed is kept and onCreate is skipped.
			className = className.replaceFirst("\$Module","",false)
			className = className.replaceFirst(pkg,"",false)
			val bFunction = trace.methodName == trace.methodName.lowercase()
			if (className.take(11).equals("com.android")
				|| className.take(5).equals("java.")
				|| className.take(8).equals("android.")
				|| className.take(10).equals("com.google")
				|| className.take(19).equals("com.privora.android")
				|| className.contains("\$")
				|| !bFunction) {
				continue
			}
			val istack = "${className}.${trace.methodName}#${trace.lineNumber}"
			val iframe = stackframe(invoke(0), xojostring(istack))
			localstack.add(iframe)
		}
		return localstack
	}


	public var msg:xojostring = invoke("")

	@XojoIntrospection(OrigName = "ErrorNumber", OrigType = "Integer")
	public open var errornumber:xojonumber = invoke(0)

	public companion object {
		@JvmStatic
		public fun _DebugInit() {
			val keep = 42
		}

		public operator fun invoke(tocast:xojovariant?):runtimeexception {
			// A null tocast fails the !!, a null value throws explicitly, and a value that is not
			// a runtimeexception fails the cast with ClassCastException.
			var variantvalue = tocast!!.variantvalue
			if (variantvalue == null) {
				throw NullPointerException("null cannot be cast to non-null type com.privora.android.runtimeexception")
			}
			return variantvalue as runtimeexception
		}

		public fun convertexception(e:Any):runtimeexception {
			// A NullPointerException maps to nilobjectexception. Any other Exception is wrapped
			// with its message, unless it is already a runtimeexception.
			if (e is NullPointerException) {
				return nilobjectexception()
			} else if (e is Exception && e !is runtimeexception) {
				return androidexception(e.message ?: "")
			}
			// Reached for runtimeexception instances and for anything that is not an Exception,
			// which fails this cast.
			return e as runtimeexception
		}
	}
}
