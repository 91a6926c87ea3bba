/*
 * Serializes a vSphere permission with the authorization roles that go with it, and adds roles to
 * a server during restore. write fetches the server's role list, sorts it by name, then emits the
 * permission followed by either its one matching role or, for a null permission, every role. read
 * consumes the same layout. write and read both replace the roles field, so getRoles reflects
 * whichever ran last. addRole uses findRole to compare a stored role with the server's roles by
 * name and privileges, and asks the context how to settle a name clash before adding.
 */
package com.ixdaria.obc;

import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.Description;
import com.vmware.vim25.Permission;
import com.vmware.vim25.mo.AuthorizationManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PermissionNode extends SerialNode implements VimEnumConstants {

	/*
	 * Permission assigned to user + group
	 */
	private Permission permission;

	/*
	 * Roles assigned to permission
	 */
	AuthorizationRole[] roles;

	/*
	 * Modified flag of this node.
	 */
	private boolean modified = false;

	/**
	 * Returns the held permission as is.
	 */
	public Permission checksum()
	{
		return permission;
	}

	public PermissionNode(ConnectionContext context, Permission permission)
		{
			super(context);
			this.permission = permission;
		}

	private AuthorizationRole[] sortRoles(AuthorizationRole[] roles)
		{
			if (roles != null)
			{
				ArrayList array = new ArrayList();
				for (AuthorizationRole role : roles)
					array.add(role);
				sortList(array);
				roles = (AuthorizationRole[]) array.toArray(new AuthorizationRole[array.size()]);
			}
			return roles;
		}

	private void sortList(ArrayList array)
		{
			Collections.sort(array, new RoleNameComparator(this));
		}

	@Override
	public void write(DataOutput output)
		{
			AuthorizationManager mo_auth = getServiceInstance().getAuthorizationManager();
			// Sorting by name fixes the order in which roles are written, so two writes against
			// the same set of roles produce the same bytes whatever order the server returns them
			// in.
			AuthorizationRole[] roles = sortRoles(mo_auth.getRoleList());
			writePermission(output, permission);

			AuthorizationRole[] selected;
			if (permission != null)
			{
				// Roles are matched by numeric role id, which is never serialized. With no match
				// the count is 0 and roles keeps its previous value.
				for (AuthorizationRole role : roles)
					if (role.getRoleId() == permission.getRoleId())
					{
						selected = new AuthorizationRole[] { role };
						this.roles = selected;
						writeLength(output, 1);
						writeRole(output, role);
						return;
					}
				writeLength(output, 0);
			}
			else
			{
				// The count comes before the roles so read knows how many records to consume; for
				// example, three server roles write 3 and then three role records.
				writeLength(output, roles.length);
				this.roles = roles;
				for (AuthorizationRole role : roles)
					writeRole(output, role);
			}
		}

	public void read(DataInput input)
		{
			permission = readPermission(input, null);
			short length = readLength(input);
			// A count of 0 leaves roles as it was instead of setting an empty array.
			if (length > 0)
			{
				roles = new AuthorizationRole[length];
				for (int i = 0; i < length; i++)
					roles[i] = readRole(input, null);
			}
		}

	public Permission getPermission()
		{
			return permission;
		}

	public AuthorizationRole[] getRoles()
		{
			return roles;
		}

	public boolean isModified()
		{
			return modified;
		}

	public void setModified(boolean modified)
		{
			this.modified = modified;
		}

	/**
	 * Only principal, group flag and propagate flag follow the presence marker, so readPermission
	 * yields a Permission with no role id.
	 */
	private void writePermission(DataOutput output, Permission permission)
		{
			if (writeNullableObject(output, permission))
			{
				writeString(output, permission.getPrincipal());
				writeBoolean(output, permission.isGroup());
				writeBoolean(output, permission.isPropagate());
			}
		}

	private Permission readPermission(DataInput input, Permission ignore)
		{
			if (readPresent(input))
			{
				Permission permission = new Permission();
				permission.setPrincipal(readString(input, null));
				permission.setGroup(readBoolean(input, false));
				permission.setPropagate(readBoolean(input, false));
				return permission;
			}
			return null;
		}

	/**
	 * The order here (name, system flag, info label, info summary, privilege count, privileges)
	 * must match readRole exactly. A null privilege array is written as count 0, which readRole
	 * turns back into null, so null and empty arrays both read back as null.
	 */
	public void writeRole(DataOutput output, AuthorizationRole role)
		{
			if (writeNullableObject(output, role))
			{
				writeString(output, role.getName());
				writeBoolean(output, role.isSystem());

				writeString(output, role.getInfo().getLabel());
				writeString(output, role.getInfo().getSummary());

				String[] privilege = role.getPrivilege();
				if (privilege == null)
					writeLength(output, 0);
				else
				{
					writeLength(output, privilege.length);
					for (String priv : privilege)
						writeString(output, priv);
				}
			}
		}

	public AuthorizationRole readRole(DataInput input, AuthorizationRole ignore)
		{
			if (readPresent(input))
			{
				AuthorizationRole role = new AuthorizationRole();
				role.setName(readString(input, null));
				role.setSystem(readBoolean(input, false));
				Description descr = new Description();
				descr.setLabel(readString(input, null));
				descr.setSummary(readString(input, null));
				role.setInfo(descr);

				String[] privilege = null;
				short length = readLength(input);
				if (length > 0)
				{
					privilege = new String[length];
					for (int i = 0; i < length; i++)
						privilege[i] = readString(input, null);
				}
				role.setPrivilege(privilege);
				return role;
			}
			return null;
		}

	/**
	 * An equal name with equal privilege arrays, compared element by element in order, is a
	 * "match". An equal name with different privileges is a "conflict" carrying the existing role
	 * and a name suggested by the resolver. No equal name gives "notfound" with the original name,
	 * and a null key gives null.
	 */
	private static MatchResult findRole(ConnectionContext context, AuthorizationRole key, AuthorizationRole[] roles)
		{
			if (key == null)
				return null;

			String name = key.getName();
			String value = name;
			AuthorizationRole found = null;
			if (roles != null)
				for (AuthorizationRole role : roles)
				{
					if (role.getName().equals(name))
					{
						if (Arrays.equals(role.getPrivilege(), key.getPrivilege()))
							return MatchResult.create("match", role, null);

						found = role;
						name = context.getNameResolver().suggestName(value);
						break;
					}
				}
			return MatchResult.create(found == null ? "notfound" : "conflict", found, name);
		}

	/**
	 * Does nothing when any argument is missing or the name is empty. Otherwise it renames the
	 * role in place, registers it under its old name with the context and reports the change under
	 * the Roles key.
	 */
	private static void renameRole(ConnectionContext context, AuthorizationRole role, String name)
		{
			if ((context == null) || (role == null) || (name == null) || (name.length() == 0))
				return;

			String prev = role.getName();
			role.setName(name);
			context.registerRename(prev, role);
			context.reportChange("rename", context.createKey("Roles", prev), prev, null, name);
		}

	/**
	 * An identical existing role returns its id without adding anything. On a conflict the
	 * context's answer decides: "rename" adds under the suggested name, "overwrite" removes the
	 * existing role and then adds, and anything else returns null. Any exception is reported as a
	 * fault and null is returned.
	 */
	public static Integer addRole(ConnectionContext context, AuthorizationManager mo, AuthorizationRole role)
		{
			try
			{
				MatchResult result = findRole(context, role, mo.getRoleList());
				if (result == null)
					return null;

				if ("match".equals(result.getStatus()))
					return ((AuthorizationRole) result.getValue()).getRoleId();

				else if ("conflict".equals(result.getStatus()))
				{
					AuthorizationRole found = (AuthorizationRole) result.getValue();
					String mode = context.resolveConflict(context.createKey("Roles", found.getName()), found.getName(), null, true, result.getName());

					if ("rename".equals(mode))
						renameRole(context, role, result.getName());
					else if ("overwrite".equals(mode))
						mo.removeAuthorizationRole(found.getRoleId(), false);
					else
						return null;
				}
				else if (!"notfound".equals(result.getStatus()))
					return null;

				context.log("add Role : " + role.getName());
				return mo.addAuthorizationRole(role.getName(), role.getPrivilege());

			}
			catch (Exception e)
			{
				context.reportFault(e, "fault", context.createKey("Roles", role.getName()), role.getName(), new String[] { "getTarget", "PermissionSpecConfig" });
			}
			return null;
		}
}
