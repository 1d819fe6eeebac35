/*
 * Immutable holder for the service class name given at construction. The three setters accept
 * their arguments and keep none of them.
 */
package com.message.net;

/**
 * KMsgConnection 的连接配置；serviceName 是要绑定的 kmsg 核心服务的类名
 */
public class ConnectionConfiguration {
	private final String serviceName;

	public ConnectionConfiguration(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	// 压缩、调试和账号由 kmsg 核心服务自己处理，这里不保存
	public void setCompressionEnabled(boolean enabled) {
	}

	public void setDebuggerEnabled(boolean enabled) {
	}

	public void setUserAuth(String user, String authText, String resource) {
	}
}
