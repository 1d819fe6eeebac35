package com.message.net;

/**
 * KMsgConnection 的连接配置；serviceName 是要绑定的 kmsg 核心服务的类名
 */
public class ConnectionConfiguration {
	private final String serviceName;
	private boolean compressionEnabled;
	private boolean debuggerEnabled;
	private String user;
	private String authText;
	private String resource;

	public ConnectionConfiguration(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setCompressionEnabled(boolean enabled) {
		compressionEnabled = enabled;
	}

	public void setDebuggerEnabled(boolean enabled) {
		debuggerEnabled = enabled;
	}

	public void setUserAuth(String user, String authText, String resource) {
		this.user = user;
		this.authText = authText;
		this.resource = resource;
	}
}
