/*
 * Holds a fixed set of HTTP request settings (timeouts, redirect, authentication, proxy, cookie
 * and compression options) and converts it to the Apache HttpClient config type. Values are
 * gathered on the mutable nested Builder, whose build copies its current fields into a new
 * instance through the package-private constructor; builder() is the public way to get a builder.
 * DEFAULT is what building with no setter called gives. Getters return the stored values
 * unchanged, and toHttpClientConfig passes each one to the client's own builder.
 */
package httpconfig;

import org.apache.http.HttpHost;

import java.net.InetAddress;
import java.util.Collection;

public class RequestConfig implements Cloneable
{
  /**
   * Built once when the class loads, from the Builder's field defaults. Authentication, redirects,
   * relative redirects and decompression are on. Circular redirects, expect-continue and the stale
   * check are off. All three timeouts are -1 and maxRedirects is 50. Proxy, local address, cookie
   * spec and both scheme lists are null.
   */
  public static final RequestConfig DEFAULT = new Builder().build();
  private final String cookieSpec;
  /**
   * Both scheme collections keep the same references the Builder held, with no copy in this class.
   * Changing such a collection after build therefore changes what the getters and
   * toHttpClientConfig report.
   */
  private final Collection<String> proxyPreferredAuthSchemes;
  private final Collection<String> targetPreferredAuthSchemes;
  private final boolean authenticationEnabled;
  private final boolean circularRedirectsAllowed;
  private final boolean expectContinueEnabled;
  private final boolean redirectsEnabled;
  private final boolean relativeRedirectsAllowed;
  private final boolean staleConnectionCheckEnabled;
  private final boolean decompressionEnabled;
  private final int connectTimeout;
  private final int connectionRequestTimeout;
  private final int maxRedirects;
  private final int socketTimeout;
  private final InetAddress localAddress;
  private final HttpHost proxy;

  /**
   * The parameter order differs from the field order, so arguments must match position by
   * position; Builder.build is the caller here. No value is validated.
   */
  RequestConfig(boolean expectContinueEnabled, HttpHost proxy, InetAddress localAddress, boolean staleConnectionCheckEnabled, String cookieSpec, boolean redirectsEnabled, boolean relativeRedirectsAllowed, boolean circularRedirectsAllowed, int maxRedirects, boolean authenticationEnabled, Collection<String> targetPreferredAuthSchemes, Collection<String> proxyPreferredAuthSchemes, int connectionRequestTimeout, int connectTimeout, int socketTimeout, boolean decompressionEnabled)
  {
    this.expectContinueEnabled = expectContinueEnabled;
    this.proxy = proxy;
    this.localAddress = localAddress;
    this.cookieSpec = cookieSpec;
    this.redirectsEnabled = redirectsEnabled;
    this.maxRedirects = maxRedirects;
    this.relativeRedirectsAllowed = relativeRedirectsAllowed;
    this.circularRedirectsAllowed = circularRedirectsAllowed;
    this.authenticationEnabled = authenticationEnabled;
    this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
    this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
    this.connectionRequestTimeout = connectionRequestTimeout;
    this.connectTimeout = connectTimeout;
    this.socketTimeout = socketTimeout;
    this.decompressionEnabled = decompressionEnabled;
    this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  /**
   * super.clone makes a field-by-field copy, so the clone shares the proxy, address and collection
   * objects with this instance. Because the class implements Cloneable, Object.clone does not
   * throw the declared exception.
   */
  protected RequestConfig clone()
          throws CloneNotSupportedException
  {
    return (RequestConfig)super.clone();
  }

  /**
   * Returns the value as stored, so -1 unless a caller set it; this class does no unit conversion.
   */
  public int getConnectTimeout()
  {
    return this.connectTimeout;
  }

  public int getConnectionRequestTimeout()
  {
    return this.connectionRequestTimeout;
  }

  public String getCookieSpec()
  {
    return this.cookieSpec;
  }

  public InetAddress getLocalAddress()
  {
    return this.localAddress;
  }

  /**
   * 50 unless set; this class puts no bound on the value.
   */
  public int getMaxRedirects()
  {
    return this.maxRedirects;
  }

  public HttpHost getProxy()
  {
    return this.proxy;
  }

  public Collection<String> getProxyPreferredAuthSchemes()
  {
    return this.proxyPreferredAuthSchemes;
  }

  public int getSocketTimeout()
  {
    return this.socketTimeout;
  }

  public Collection<String> getTargetPreferredAuthSchemes()
  {
    return this.targetPreferredAuthSchemes;
  }

  public boolean isAuthenticationEnabled()
  {
    return this.authenticationEnabled;
  }

  public boolean isCircularRedirectsAllowed()
  {
    return this.circularRedirectsAllowed;
  }

  public boolean isDecompressionEnabled()
  {
    return this.decompressionEnabled;
  }

  public boolean isExpectContinueEnabled()
  {
    return this.expectContinueEnabled;
  }

  public boolean isRedirectsEnabled()
  {
    return this.redirectsEnabled;
  }

  public boolean isRelativeRedirectsAllowed()
  {
    return this.relativeRedirectsAllowed;
  }

  @Deprecated
  public boolean isStaleConnectionCheckEnabled()
  {
    return this.staleConnectionCheckEnabled;
  }

  public String toString()
  {
    return "[expectContinueEnabled=" + this.expectContinueEnabled + ", proxy=" + this.proxy + ", localAddress=" + this.localAddress + ", cookieSpec=" + this.cookieSpec + ", redirectsEnabled=" + this.redirectsEnabled + ", relativeRedirectsAllowed=" + this.relativeRedirectsAllowed + ", maxRedirects=" + this.maxRedirects + ", circularRedirectsAllowed=" + this.circularRedirectsAllowed + ", authenticationEnabled=" + this.authenticationEnabled + ", targetPreferredAuthSchemes=" + this.targetPreferredAuthSchemes + ", proxyPreferredAuthSchemes=" + this.proxyPreferredAuthSchemes + ", connectionRequestTimeout=" + this.connectionRequestTimeout + ", connectTimeout=" + this.connectTimeout + ", socketTimeout=" + this.socketTimeout + ", decompressionEnabled=" + this.decompressionEnabled + "]";
  }

  /** The same settings as the HTTP client's own config type, for HttpClientBuilder.setDefaultRequestConfig. */
  public org.apache.http.client.config.RequestConfig toHttpClientConfig()
  {
    // decompressionEnabled maps to setContentCompressionEnabled, the client builder's name for
    // that switch; every other value goes to the setter of the same name. Each call builds a new
    // client config.
    return org.apache.http.client.config.RequestConfig.custom().setExpectContinueEnabled(expectContinueEnabled).setProxy(proxy)
        .setLocalAddress(localAddress).setStaleConnectionCheckEnabled(staleConnectionCheckEnabled).setCookieSpec(cookieSpec)
        .setRedirectsEnabled(redirectsEnabled).setRelativeRedirectsAllowed(relativeRedirectsAllowed)
        .setCircularRedirectsAllowed(circularRedirectsAllowed).setMaxRedirects(maxRedirects).setAuthenticationEnabled(authenticationEnabled)
        .setTargetPreferredAuthSchemes(targetPreferredAuthSchemes).setProxyPreferredAuthSchemes(proxyPreferredAuthSchemes)
        .setConnectionRequestTimeout(connectionRequestTimeout).setConnectTimeout(connectTimeout).setSocketTimeout(socketTimeout)
        .setContentCompressionEnabled(decompressionEnabled).build();
  }

  public static class Builder
  {
    /**
     * These field defaults are the values DEFAULT carries. The unset booleans
     * circularRedirectsAllowed and expectContinueEnabled start false, and unset references start
     * null.
     */
    private boolean authenticationEnabled = true;
    private boolean circularRedirectsAllowed;
    private boolean expectContinueEnabled;
    private boolean redirectsEnabled = true;
    private boolean staleConnectionCheckEnabled = false;
    private boolean relativeRedirectsAllowed = true;
    private boolean decompressionEnabled = true;
    /**
     * -1 marks a timeout the caller has not set; it is stored and passed on unchanged, with no
     * check in this class.
     */
    private int connectTimeout = -1;
    private int connectionRequestTimeout = -1;
    private int maxRedirects = 50;
    private int socketTimeout = -1;
    private InetAddress localAddress;
    private String cookieSpec;
    private HttpHost proxy;
    private Collection<String> proxyPreferredAuthSchemes;
    private Collection<String> targetPreferredAuthSchemes;

    /**
     * Package-private, so code outside the package must go through RequestConfig.builder().
     */
    Builder()
    {
    }

    /**
     * May be called repeatedly. Each call makes a new config from the current fields, so later
     * setter calls do not change configs already built, apart from the shared collection
     * references.
     */
    public RequestConfig build()
    {
      return new RequestConfig(this.expectContinueEnabled, this.proxy, this.localAddress, this.staleConnectionCheckEnabled, this.cookieSpec, this.redirectsEnabled, this.relativeRedirectsAllowed, this.circularRedirectsAllowed, this.maxRedirects, this.authenticationEnabled, this.targetPreferredAuthSchemes, this.proxyPreferredAuthSchemes, this.connectionRequestTimeout, this.connectTimeout, this.socketTimeout, this.decompressionEnabled);
    }

    /**
     * Each setter overwrites one field and returns this builder so calls can be chained, for
     * example builder().setConnectTimeout(5000).setMaxRedirects(3).build().
     */
    public Builder setAuthenticationEnabled(boolean authenticationEnabled)
    {
      this.authenticationEnabled = authenticationEnabled;
      return this;
    }

    public Builder setCircularRedirectsAllowed(boolean circularRedirectsAllowed)
    {
      this.circularRedirectsAllowed = circularRedirectsAllowed;
      return this;
    }

    public Builder setConnectTimeout(int connectTimeout)
    {
      this.connectTimeout = connectTimeout;
      return this;
    }

    public Builder setConnectionRequestTimeout(int connectionRequestTimeout)
    {
      this.connectionRequestTimeout = connectionRequestTimeout;
      return this;
    }

    public Builder setCookieSpec(String cookieSpec)
    {
      this.cookieSpec = cookieSpec;
      return this;
    }

    public Builder setExpectContinueEnabled(boolean expectContinueEnabled)
    {
      this.expectContinueEnabled = expectContinueEnabled;
      return this;
    }

    public Builder setLocalAddress(InetAddress localAddress)
    {
      this.localAddress = localAddress;
      return this;
    }

    /**
     * Stored as given; zero and negative values are not rejected here.
     */
    public Builder setMaxRedirects(int maxRedirects)
    {
      this.maxRedirects = maxRedirects;
      return this;
    }

    public Builder setProxy(HttpHost proxy) {
      this.proxy = proxy;
      return this;
    }

    public Builder setProxyPreferredAuthSchemes(Collection<String> proxyPreferredAuthSchemes)
    {
      this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
      return this;
    }

    public Builder setRedirectsEnabled(boolean redirectsEnabled)
    {
      this.redirectsEnabled = redirectsEnabled;
      return this;
    }

    public Builder setRelativeRedirectsAllowed(boolean relativeRedirectsAllowed)
    {
      this.relativeRedirectsAllowed = relativeRedirectsAllowed;
      return this;
    }

    public Builder setSocketTimeout(int socketTimeout) 
    {
      this.socketTimeout = socketTimeout;
      return this;
    }

    /**
     * Deprecated like its getter, but the flag is still carried into the built config and into
     * toHttpClientConfig.
     */
    @Deprecated
    public Builder setStaleConnectionCheckEnabled(boolean staleConnectionCheckEnabled)
    {
      this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
      return this;
    }

    public Builder setTargetPreferredAuthSchemes(Collection<String> targetPreferredAuthSchemes)
    {
      this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
      return this;
    }
  }
}
