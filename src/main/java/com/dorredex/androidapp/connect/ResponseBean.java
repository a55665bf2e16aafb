/*
 * Holds a raw response string for subclasses whose parse turns it into T.
 */
package com.dorredex.androidapp.connect;

public abstract class ResponseBean<T>
{
	public ResponseBean(String response)
	{
		super();
		this.response = response;
	}
	private String response;
	public String getResponse()
	{
		return response;
	}
	abstract T parse();
}
