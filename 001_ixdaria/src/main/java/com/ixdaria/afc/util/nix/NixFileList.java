package com.ixdaria.afc.util.nix;

public class NixFileList
{
}
