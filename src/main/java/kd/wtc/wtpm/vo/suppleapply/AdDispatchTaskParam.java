/*
 * Carries one dispatched job: the data ids, an op type, the class name that BillJobDispatchService
 * instantiates, and whether the job runs in the calling thread.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Set;

/**
 * 单据任务分发参数
 */
public class AdDispatchTaskParam {
	private Set<Long> dataIds;
	private String opType;
	/**
	 * Must name a Consumer of this type that has an accessible no-arg constructor.
	 */
	private String className;
	/**
	 * False by default, which means the job runs in the background.
	 */
	private boolean sync;

	public Set<Long> getDataIds() {
		return dataIds;
	}

	public void setDataIds(Set<Long> dataIds) {
		this.dataIds = dataIds;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}
}
