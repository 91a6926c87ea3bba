package com.ixdaria.cloudbacko.core.bset.pve.assistanttools;

public class PveAssistantTools
{
}
