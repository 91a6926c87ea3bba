package com.ixdaria.obc.ui.component.panel.explorer;

/**
 * Tag type accepted by the package-private constructor of OracleEmptyItem, whose own no-argument
 * constructor is private.
 */
class PrivateAccessTag
{
}
