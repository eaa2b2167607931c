/*
 * Runs the task class named in the dispatch parameter, either in the calling thread or in the
 * background.
 */
package kd.wtc.wtpm.business.signcard.job;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/**
 * 单据任务分发
 */
public class BillJobDispatchService {
	/**
	 * 创建参数中指定类名的任务并以该参数执行：同步时在调用线程执行，否则在后台执行
	 */
	public static void dispatchBillTask(AdDispatchTaskParam param) {
		Consumer<AdDispatchTaskParam> task;
		try {
			// The class needs an accessible no-arg constructor. Reflection failures become an
			// IllegalArgumentException naming the class, and a class that isn't a Consumer fails
			// the cast here.
			task = (Consumer<AdDispatchTaskParam>) Class.forName(param.getClassName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("task class " + param.getClassName(), e);
		}
		if (param.isSync()) {
			task.accept(param);
		} else {
			// The future is dropped, so the caller neither waits for the task nor sees exceptions
			// it throws.
			CompletableFuture.runAsync(() -> task.accept(param));
		}
	}
}
