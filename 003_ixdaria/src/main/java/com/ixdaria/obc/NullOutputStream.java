package com.ixdaria.obc;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

  public void write(byte[] b, int off, int len){
    // Do nothing
  }

  public void write(int b){
    // Do nothing
  }

  public void write(byte b[]){
    // Do nothing
  }

  public void flush(){
    // Do nothing
  }

  public void close(){
    // Do nothing
  }
}
