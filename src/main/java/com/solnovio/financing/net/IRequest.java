/*
 * Describes a request for NetworkManager: a URL, a method code, a parameter map and a validate
 * method returning a String.
 */
package com.solnovio.financing.net;

import java.util.Map;

public interface IRequest {

    public String getUrl();

    public int getMethod();
    
    public void setMethod(int opMethod);

    public String validate();

    public Map<String, Object> getParams();

}
