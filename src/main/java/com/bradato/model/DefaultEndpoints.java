package com.bradato.model;

import com.bradato.model.error.PlatformError;

/**
 * Defines default endpoint names, paths and port offsets.
 *
 */
public class DefaultEndpoints {
  public static final String REMOTE_ENDPOINT_PROTOCOL_DEFAULT = "http";
  public static final String REMOTE_ENDPOINT_SECURE_PROTOCOL_DEFAULT = "https";
  public static final String LOCAL_ENDPOINT_PROTOCOL_DEFAULT = "avm";

  public static final String LOCAL_DOCUMENT_RECEIVER = "documentReceiver";
  public static final String LOCAL_QUERY_RECEIVER = "queryReceiver";
  public static final String LOCAL_MESSAGE_RESULT_RECEIVER = "documentResultReceiver";
  /**
   * Same value as LOCAL_MESSAGE_RESULT_RECEIVER, so both names resolve to one endpoint.
   */
  @Deprecated
  public static final String LOCAL_CALLBACK_RECEIVER = "documentResultReceiver";  // Legacy name
  public static final String LOCAL_MESSAGE_RECEIVER = "messageReceiver";
  public static final String LOCAL_ALERT_SERVICE = "alertService";
  public static final String WORKFLOW_DEFAULT_INGEST = "ingest";
  public static final String WORKFLOW_DEFAULT_SEARCH = "search";
  public static final String LOCAL_CONTENT_STORE = "contentStore";
  
  public static final String REMOTE_MESSAGE_RESULT_SERVICE_PATH = "docResult";
  public static final String REMOTE_MESSAGE_SERVICE_PATH = "message";
  public static final String REMOTE_DOCUMENT_RECEIVER_PATH = "doc";
  public static final String REMOTE_QUERY_RECEIVER_PATH = "query";
  
  public static final String SINK_WORKFLOW = "sink";
  public static final String SINK_STAGE = "sink.sink";
  
  /**
   * Port offsets relative to a baseport. Offsets of 0 are valid; for example
   * {@link #BASEPORT_OFFSET} and {@link #WEBAPPS_PORT_OFFSET} both have offsets of 0.
   */
  public static enum Ports {
    /**
     * Offsets repeat across groups (0 appears five times), so an offset alone does not identify a
     * constant. Lookups must go by the constant itself.
     */
    BASEPORT_OFFSET(0),
    WEBAPPS_PORT_OFFSET(0), 
    /**
     * The receiver offset for services like the Document Receiver
     */
    RECEIVER_PORT_OFFSET(1),
    SECURE_RECEIVER_PORT_OFFSET(2),
    ADMIN_PORT_OFFSET(3),
    REMOTE_JMX_PORT_OFFSET(4),
    MX4J_PORT_OFFSET(5),
    JMS_PORT_OFFSET(6),
    PROCESS_PORT_OFFSET(7),
    PROFILER_OFFSET(8),
    NIO_RECEIVER_PORT_OFFSET(9),
    PERFMON_REMOTE_CLIENT_OFFSET(11),
    SQLSDK_XSERVER_OFFSET(12),
    SQLSDK_SERVER_OFFSET(13), 
    
    /* Store offsets */
    STORE_REST_PORT(1),
    STORE_API_PORT(0),
    STORE_STORAGE_PORT(2),
    STORE_SSL_STORAGE_PORT(3),
    STORE_AGENT_CHILD_OFFSET(4),
    STORE_PERFMON_REMOTE_CLIENT_OFFSET(5), 
    STORE_JMX_OFFSET(6),
    STORE_MX4J_TOOL_OFFSET(7),
    /**
     * Zookeeper offsets
     */
    ZOO_CLIENT_OFFSET(0),
    ZOO_QUORUM1_OFFSET(1), 
    ZOO_QUORUM2_OFFSET(2), 
    ZOO_AGENT_CHILD_OFFSET(3),
    /**
     * Offsets for perfmon
     */
    PERFMON_REMOTE_SERVER_OFFSET(0),
    PERFMON_AGENT_CHILD_OFFSET(1);
    
    /**
     * The minimum difference between two baseports; every offset must stay below it
     */
    public static final int MINIMUM_BASEPORT_DIFF = 20;
    
    private final int offset;
    
    Ports(int offset) {
      // Enum constructors run while Ports is initialized, so an offset of 20 or more makes the
      // whole enum fail to load rather than one constant.
      if(offset >= MINIMUM_BASEPORT_DIFF) {
        throw new BradatoRuntimeException(PlatformError.CODE_ERROR, "The offset (%d) cannot be greater than or equal to the minimum baseport difference (%d)", offset, MINIMUM_BASEPORT_DIFF);
      }
      this.offset = offset;
    }
    
    public int getOffset() {
      return offset;
    }

    public String getOffsetAsString() {
      return String.valueOf(this.offset);
    }
    
    /**
     * Lowercases the name and turns underscores into dots; for example, RECEIVER_PORT_OFFSET gives
     * receiver.port.offset.
     */
    public String getPropertyName() {
      return name().toLowerCase().replace('_','.');
    }
  }
  
  /**
   * Get a port for the baseport plus the port's offset
   * 
   * @param basePort
   * @param port
   * 
   * @return the resulting port
   */
  public static int getPort(final int basePort, final Ports port) {
    // Plain addition with no range check. For example, baseport 8000 with RECEIVER_PORT_OFFSET
    // gives 8001.
    return basePort + port.getOffset();
  }
  
     
  public static String getRemoteDocumentReceiver(String host, int port) {
    return DefaultEndpoints.getUri(host, port, DefaultEndpoints.REMOTE_DOCUMENT_RECEIVER_PATH);
  }
  
  public static String getRemoteQueryReceiver(String host, int port) {
    return DefaultEndpoints.getUri(host, port, DefaultEndpoints.REMOTE_QUERY_RECEIVER_PATH);
  }
  
  /**
   * Utility method to generate a remote URI
   * @param host - provide the actual host or IP address having the service's end-point
   * @param port - provide the port for the service 
   * @return report the service URL
   */
  public static String getRemoteMessageReceiver(String host, int port) {
    return DefaultEndpoints.getUri(host, port, DefaultEndpoints.REMOTE_MESSAGE_SERVICE_PATH);        
  }
  
  public static String getRemoteMessageResultReceiver(String host, int port) {
    return DefaultEndpoints.getUri(host, port, DefaultEndpoints.REMOTE_MESSAGE_RESULT_SERVICE_PATH);
  }

  @Deprecated
  public static String getRemoteCallbackReceiver(String host, int port) {
    return getRemoteMessageResultReceiver(host, port);  // Legacy method just passes through to new method.
  }

  /**
   * The path is the LOCAL_CONTENT_STORE name, contentStore, not a REMOTE_ path constant.
   */
  public static String getRemoteContentStore(String host, int port) {
    return DefaultEndpoints.getUri(host, port, DefaultEndpoints.LOCAL_CONTENT_STORE);
  }
  
  /**
   * Constructs an http URI given the host, port and component
   * @param host provide the actual FQDN or IP address
   * @param port provide the port 
   * @param component the path appended to the URI, or null for none
   * @return the created URI
   */
  public static String getUri(String host, int port, String component) {
    // Always uses http, whatever the SSL constants say. A null component adds no trailing slash;
    // port 8001 with component doc ends in :8001/doc.
    return String.format("http://%s:%d%s", host, port, component == null ? "" : ("/" + component));
  }
  
  /**
   * Unlike getUri, the port is derived from the baseport. Baseport 8000 gives 8002 over https with
   * SSL and 8001 over http without it.
   */
  public static String getRemoteEndpointUriFromBaseport(String host, int baseport, String component, boolean useSSL) {
    final String protocol = useSSL ? REMOTE_ENDPOINT_SECURE_PROTOCOL_DEFAULT : REMOTE_ENDPOINT_PROTOCOL_DEFAULT;
    final int port = useSSL ? baseport + Ports.SECURE_RECEIVER_PORT_OFFSET.getOffset() :
                              baseport + Ports.RECEIVER_PORT_OFFSET.getOffset();
    return String.format("%s://%s:%d%s", protocol,host,port,component == null ? "" : ("/" + component));
  }

  public static String getRemoteAdminUri(String host, int port) {
    // The admin path is a literal here, not one of the path constants above.
    return getUri(host, port, "admin");
  }

}
