package com.ixdaria.obcs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The MAPI property-tag tables share one PropertyTag type: the same name gives the same tag in
 * each table, split into its property id and type.
 */
class PropertyTagTest
{
	@Test
	void tablesAgreeThroughOneTagType()
	{
		PropertyTag fileName = MapiPropertyTags.PR_ATTACH_FILENAME_W;
		assertEquals(0x3704001FL, fileName.getTag());
		assertEquals(0x3704, fileName.getId());
		assertEquals(0x001F, fileName.getType());
		assertEquals(fileName, MapiProperties.PR_ATTACH_FILENAME_W);
		assertEquals(fileName, com.ixdaria.mapi.MapiPropertyTags.PR_ATTACH_FILENAME_W);
		assertEquals(MapiPropertyTags.PR_ACKNOWLEDGEMENT_MODE, com.ixdaria.mapi.MapiPropertyTags.PR_ACKNOWLEDGEMENT_MODE);
		assertNotEquals(MapiPropertyTags.PR_ACKNOWLEDGEMENT_MODE, fileName);
	}
}
