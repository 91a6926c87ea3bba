/*
 * Childless tree node value built only from two strings. The name and each slash-separated path
 * segment carry a type prefix, which is stripped to give the raw name and plain path; the prefixed
 * forms are kept as given, and the node type is parsed from the prefixed name. All fields are
 * final and fixed in the constructor.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.pve.PveConstant;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.pve.PveNode;

import java.util.LinkedList;
import java.util.List;

/**
 * A {@link PveNode} built from a prefixed name and path, without children.
 */
public class ProxmoxNodeInfo
    extends PveNode
{
    private final String prefixedName;

    private final String prefixedPath;

    private final String rawName;

    private final String path;

    private final PveConstant.NodeType nodeType;

    /**
     * @param name
     *            with prefix (unique identifier for node type)
     * @param path
     *            containing prefixed segments.
     */
    protected ProxmoxNodeInfo(String name,
                              String path)
    {
        super();
        this.prefixedName = name;
        this.prefixedPath = path;
        this.rawName = PveConstant.NodeType.removePrefix(name);
        // Each segment loses its prefix separately, so a path of two prefixed segments becomes the
        // same two segments joined by a slash, both without prefixes.
        String[] segments = StringUtil.split(path, "/");
        for (int i = 0; i < segments.length; i++)
        {
            segments[i] = PveConstant.NodeType.removePrefix(segments[i]);
        }
        this.path = StringUtil.merge(segments, "/");
        this.nodeType = PveConstant.NodeType.parseTypeByName(name);
    }

    @Override
    public List<PveNode> getChildren()
    {
        // A new empty list on each call, so a caller adding to it never changes this node.
        return new LinkedList<PveNode>();
    }

    @Override
    public PveConstant.NodeType getNodeType()
    {
        return this.nodeType;
    }

    @Override
    public String getRawName()
    {
        return this.rawName;
    }

    @Override
    public String getName()
    {
        // Gives the unprefixed name, the same value as getRawName.
        return this.rawName;
    }

    @Override
    public String getPrefixedName()
    {
        return this.prefixedName;
    }

    @Override
    public String getPrefixedPath()
    {
        return this.prefixedPath;
    }

    @Override
    public String getPath()
    {
        return this.path;
    }

}
