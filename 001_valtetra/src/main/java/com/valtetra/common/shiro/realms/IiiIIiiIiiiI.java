package com.valtetra.common.shiro.realms;

/**
 * Project name of oshi-core's AbstractOSThread: the owning process and the thread's values.
 */
public abstract class IiiIIiiIiiiI {

	private final int owningProcessId;

	protected IiiIIiiIiiiI(int processId) {
		this.owningProcessId = processId;
	}

	public int true__6() {
		return owningProcessId;
	}

	/** thread id */
	public abstract int byte_();

	public abstract IIIIiiiiIiii$1 true__2();

	/** user time, ms */
	public abstract long int_();

	/** kernel time, ms */
	public abstract long true__4();

	/** start time, ms since the epoch */
	public abstract long byte__2();

	/** up time, ms */
	public abstract long new_();

	/** context switches */
	public abstract long if_();

	public abstract int do__2();

	/** start memory address */
	public abstract long do_();

	public abstract String true__3();

	/** reads the values again; false if the thread is gone */
	public abstract boolean true__5();
}
