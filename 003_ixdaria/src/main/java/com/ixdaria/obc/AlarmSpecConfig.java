/*
 * Converts a vSphere alarm definition into an AlarmSpec and writes it to, or reads it from, a
 * binary stream using inherited field helpers such as writeString, writeEnum and readOrdinal. Each
 * writeX has a matching readX that consumes the same fields in the same order, so a change on one
 * side must be mirrored on the other or every later field is misread. Polymorphic parts
 * (expressions, alarm actions, triggered actions and method arguments) are written as an enum tag
 * followed by a body, and the reader branches on that tag. Nested And/Or expressions and group
 * actions are written as a length prefix followed by recursive calls. The only state is the spec
 * field, which the constructor fills from an AlarmInfo and read replaces.
 */
package com.ixdaria.obc;

import com.vmware.vim25.Action;
import com.vmware.vim25.AlarmAction;
import com.vmware.vim25.AlarmExpression;
import com.vmware.vim25.AlarmInfo;
import com.vmware.vim25.AlarmSetting;
import com.vmware.vim25.AlarmSpec;
import com.vmware.vim25.AlarmTriggeringAction;
import com.vmware.vim25.AlarmTriggeringActionTransitionSpec;
import com.vmware.vim25.AndAlarmExpression;
import com.vmware.vim25.CreateTaskAction;
import com.vmware.vim25.EventAlarmExpression;
import com.vmware.vim25.EventAlarmExpressionComparison;
import com.vmware.vim25.GroupAlarmAction;
import com.vmware.vim25.MethodAction;
import com.vmware.vim25.MethodActionArgument;
import com.vmware.vim25.MetricAlarmExpression;
import com.vmware.vim25.OrAlarmExpression;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.RunScriptAction;
import com.vmware.vim25.SendEmailAction;
import com.vmware.vim25.SendSNMPAction;
import com.vmware.vim25.StateAlarmExpression;

import java.io.DataInput;
import java.io.DataOutput;

import lombok.SneakyThrows;

public class AlarmSpecConfig extends SerialNode implements LinkSource {
    /**
     * Holds the alarm definition. It is null when the constructor received a null AlarmInfo, and
     * read replaces it with a newly built object.
     */
    private AlarmSpec spec;


    public AlarmSpecConfig(ConnectionContext context, AlarmInfo info) {
        super(context);
        spec = toSpec(info);
    }

    /**
     * Returns the current spec object itself, the same one that write serializes. No derived value
     * is computed.
     */
    public AlarmSpec checksum() {
        return spec;
    }

    @Override
    public void write(DataOutput output) {
        writeSpec(output, spec);
    }

    /**
     * Builds a new AlarmSpec from the stream and discards the previous one. Nothing is merged into
     * the old spec.
     */
    public void read(DataInput input) {
        spec = readSpec(input, null);
    }

    /**
     * Copies the definition fields that AlarmInfo and AlarmSpec share, one setter per field. A
     * null info yields a null spec.
     */
    private AlarmSpec toSpec(AlarmInfo info) {
        if (info == null)
            return null;

        AlarmSpec result = new AlarmSpec();
        result.setName(info.getName());
        result.setDescription(info.getDescription());
        result.setEnabled(info.isEnabled());
        result.setExpression(info.getExpression());
        result.setSetting(info.getSetting());
        result.setAction(info.getAction());
        result.setActionFrequency(info.getActionFrequency());

        return result;
    }

    /**
     * Writes the fields in this order: name, description, enabled, expression tree, reporting
     * frequency, tolerance range, action tree and action frequency. Only the two numbers of
     * AlarmSetting are stored, so the setting must be non-null here.
     */
    private void writeSpec(DataOutput dos, AlarmSpec spec) {
        writeString(dos, spec.getName());
        writeString(dos, spec.getDescription());
        writeBoolean(dos, spec.isEnabled());

        writeExpression(dos, spec.getExpression());

        AlarmSetting setting = spec.getSetting();
        writeInt(dos, setting.getReportingFrequency());
        writeInt(dos, setting.getToleranceRange());

        writeAlarmAction(dos, spec.getAction());
        writeInt(dos, spec.getActionFrequency());
    }

    /**
     * Rebuilds the spec in exactly writeSpec's order. The AlarmSetting is recreated from its two
     * stored ints instead of being read as an object, and the spec argument is not consulted.
     */
    private AlarmSpec readSpec(DataInput dis, AlarmSpec spec) {
        AlarmSpec result = new AlarmSpec();

        result.setName(readString(dis, null));
        result.setDescription(readString(dis, null));
        result.setEnabled(readBoolean(dis, false));

        result.setExpression(readExpression(dis, null));

        AlarmSetting setting = new AlarmSetting();
        setting.setReportingFrequency(readInt(dis, 0));
        setting.setToleranceRange(readInt(dis, 0));
        result.setSetting(setting);

        result.setAction(readAlarmAction(dis, null));
        result.setActionFrequency(readInt(dis, Integer.valueOf(0)));

        return result;
    }

    @SneakyThrows
    private void writeExpression(DataOutput dos, AlarmExpression exp) {
        if (exp instanceof AndAlarmExpression) {
            writeEnum(dos, AlarmConditionType.And);
            writeAndExpression(dos, (AndAlarmExpression) exp);
        } else if (exp instanceof OrAlarmExpression) {
            writeEnum(dos, AlarmConditionType.Or);
            writeOrExpression(dos, (OrAlarmExpression) exp);
        } else if (exp instanceof EventAlarmExpression) {
            writeEnum(dos, AlarmConditionType.Event);
            writeEventExpression(dos, (EventAlarmExpression) exp);
        } else if (exp instanceof MetricAlarmExpression) {
            writeEnum(dos, AlarmConditionType.Metric);
            writeMetricExpression(dos, (MetricAlarmExpression) exp);
        } else if (exp instanceof StateAlarmExpression) {
            writeEnum(dos, AlarmConditionType.State);
            writeStateExpression(dos, (StateAlarmExpression) exp);
        } else {
            throw new ConfigException("[AlarmSpecConfig.serialize] Unknow AlarmExpression=" + exp.toString());
        }

    }

    /**
     * Decodes the tag with fromOrdinal and dispatches to the matching reader. A tag that matches
     * none of the five types leaves the result null.
     */
    private AlarmExpression readExpression(DataInput dis, AlarmExpression exp) {
        AlarmConditionType type = AlarmConditionType.fromOrdinal(readOrdinal(dis));

        AlarmExpression result = null;
        if (type == AlarmConditionType.And)
            result = readAndExpression(dis, null);
        if (type == AlarmConditionType.Or)
            result = readOrExpression(dis, null);
        if (type == AlarmConditionType.Event)
            result = readEventExpression(dis, null);
        if (type == AlarmConditionType.Metric)
            result = readMetricExpression(dis, null);
        if (type == AlarmConditionType.State)
            result = readStateExpression(dis, null);

        return result;
    }

    /**
     * Writes a child count, then each child through writeExpression. A null child array is written
     * as count 0, so it reads back as an empty array rather than null.
     */
    private void writeAndExpression(DataOutput dos, AndAlarmExpression exp) {
        AlarmExpression[] expList = exp.getExpression();
        if (expList == null) {
            writeLength(dos, 0);
            return;
        }

        writeLength(dos, expList.length);
        for (AlarmExpression exp2 : expList) {
            writeExpression(dos, exp2);
        }
    }

    private AndAlarmExpression readAndExpression(DataInput dis, AndAlarmExpression exp) {
        AndAlarmExpression result = new AndAlarmExpression();

        // The count comes back as a short, so readers allocate arrays sized within the short range
        // that readLength returns.
        short length = readLength(dis);
        AlarmExpression[] expList = new AlarmExpression[length];
        for (int i = 0; i < length; i++) {
            expList[i] = readExpression(dis, expList[i]);
        }

        result.setExpression(expList);
        return result;
    }

    /**
     * Uses the same layout as the And case. Only the tag that writeExpression writes first tells
     * the two apart.
     */
    private void writeOrExpression(DataOutput dos, OrAlarmExpression exp) {
        AlarmExpression[] expList = exp.getExpression();
        if (expList == null) {
            writeLength(dos, 0);
            return;
        }

        writeLength(dos, expList.length);
        for (AlarmExpression exp2 : expList) {
            writeExpression(dos, exp2);
        }
    }

    private OrAlarmExpression readOrExpression(DataInput dis, OrAlarmExpression exp) {
        OrAlarmExpression result = new OrAlarmExpression();

        short length = readLength(dis);
        AlarmExpression[] expList = new AlarmExpression[length];
        for (int i = 0; i < length; i++) {
            expList[i] = readExpression(dis, expList[i]);
        }

        result.setExpression(expList);
        return result;
    }

    /**
     * Writes event type, event type id, object type and status, then a comparison count followed
     * by an attribute/operator/value string triple for each comparison. Null comparisons give
     * count 0.
     */
    private void writeEventExpression(DataOutput dos, EventAlarmExpression exp) {
        writeString(dos, exp.getEventType());
        writeString(dos, exp.getEventTypeId());
        writeString(dos, exp.getObjectType());
        writeEnum(dos, exp.getStatus());
        EventAlarmExpressionComparison[] comparisons = exp.getComparisons();
        if (comparisons == null) {
            writeLength(dos, 0);
            return;
        }

        writeLength(dos, comparisons.length);
        for (EventAlarmExpressionComparison compare : comparisons) {
            writeString(dos, compare.getAttributeName());
            writeString(dos, compare.getOperator());
            writeString(dos, compare.getValue());
        }
    }

    private EventAlarmExpression readEventExpression(DataInput dis, EventAlarmExpression exp) {
        EventAlarmExpression result = new EventAlarmExpression();

        result.setEventType(readString(dis, null));
        result.setEventTypeId(readString(dis, null));
        result.setObjectType(readString(dis, null));
        // a negative ordinal stands for a null status
        short statusOrdinal = readOrdinal(dis);
        // The status is found by position in entityStatuses, so that array's order must match the
        // ordinals writeEnum emits.
        result.setStatus(statusOrdinal < 0 ? null : entityStatuses[statusOrdinal]);

        short length = readLength(dis);
        // For example, a stored count of 2 allocates two slots and reads six strings, three for
        // each comparison.
        EventAlarmExpressionComparison[] comparisons = new EventAlarmExpressionComparison[length];
        for (int i = 0; i < length; i++) {
            EventAlarmExpressionComparison compare = new EventAlarmExpressionComparison();
            compare.setAttributeName(readString(dis, null));
            compare.setOperator(readString(dis, null));
            compare.setValue(readString(dis, null));
            comparisons[i] = compare;
        }

        result.setComparisons(comparisons);
        return result;
    }

    /**
     * Writes the type string, the red and yellow thresholds with their intervals as four ints, the
     * operator tag, and then the counter id and instance of the metric. The metric is
     * dereferenced, so it must be non-null.
     */
    private void writeMetricExpression(DataOutput dos, MetricAlarmExpression exp) {
        writeString(dos, exp.getType());

        writeInt(dos, exp.getRed());
        writeInt(dos, exp.getRedInterval());
        writeInt(dos, exp.getYellow());
        writeInt(dos, exp.getYellowInterval());

        writeEnum(dos, exp.getOperator());

        PerfMetricId metric = exp.getMetric();
        writeInt(dos, metric.getCounterId());
        writeString(dos, metric.getInstance());
    }

    private MetricAlarmExpression readMetricExpression(DataInput dis, MetricAlarmExpression exp) {
        MetricAlarmExpression result = new MetricAlarmExpression();

        result.setType(readString(dis, null));

        result.setRed(readInt(dis, null));
        result.setRedInterval(readInt(dis, null));
        result.setYellow(readInt(dis, null));
        result.setYellowInterval(readInt(dis, null));

        short operatorOrdinal = readOrdinal(dis);
        // The operator is resolved by ordinal through metricAlarmOperators. A negative ordinal
        // gives a null operator.
        result.setOperator(operatorOrdinal < 0 ? null : metricAlarmOperators[operatorOrdinal]);

        PerfMetricId metric = new PerfMetricId();
        metric.setCounterId(readInt(dis, 0));
        metric.setInstance(readString(dis, null));

        result.setMetric(metric);

        return result;
    }

    /**
     * Writes red, type, yellow and statePath in that fixed order, then the operator tag.
     * readStateExpression reads them back in the same order.
     */
    private void writeStateExpression(DataOutput dos, StateAlarmExpression exp) {
        writeString(dos, exp.getRed());
        writeString(dos, exp.getType());
        writeString(dos, exp.getYellow());
        writeString(dos, exp.getStatePath());

        writeEnum(dos, exp.getOperator());
    }

    private StateAlarmExpression readStateExpression(DataInput dis, StateAlarmExpression exp) {
        StateAlarmExpression result = new StateAlarmExpression();

        result.setRed(readString(dis, null));
        result.setType(readString(dis, null));
        result.setYellow(readString(dis, null));
        result.setStatePath(readString(dis, null));

        short operatorOrdinal = readOrdinal(dis);
        // State operators use their own lookup array, stateAlarmOperators, which is separate from
        // the metric one.
        result.setOperator(operatorOrdinal < 0 ? null : stateAlarmOperators[operatorOrdinal]);

        return result;
    }

    /**
     * A null action is written as the NoAlarmAction tag alone, so an absent action reads back as
     * null. A group writes its member count and then each member through this same method, which
     * allows groups nested inside groups. Any other AlarmAction subtype raises ConfigException.
     */
    @SneakyThrows
    private void writeAlarmAction(DataOutput dos, AlarmAction action) {
        if (action == null) {
            writeEnum(dos, AlarmActionType.NoAlarmAction);
            return;
        }

        if (action instanceof GroupAlarmAction) {
            writeEnum(dos, AlarmActionType.GroupAlarmAction);
            AlarmAction[] actionList = ((GroupAlarmAction) action).getAction();

            if (actionList == null) {
                writeLength(dos, 0);
            } else {
                writeLength(dos, actionList.length);
                for (AlarmAction action2 : actionList) {
                    writeAlarmAction(dos, action2);
                }
            }
        } else if (action instanceof AlarmTriggeringAction) {
            writeEnum(dos, AlarmActionType.AlarmTriggeringAction);
            writeTriggeringAction(dos, (AlarmTriggeringAction) action);
        } else {
            throw new ConfigException("[AlarmSpecConfig.serialize] Unknow AlarmAction=" + action.toString());
        }

    }

    @SneakyThrows
    private AlarmAction readAlarmAction(DataInput dis, AlarmAction action) {
        // Reads the tag first. What follows depends on it: nothing for NoAlarmAction, a count and
        // members for a group, or a triggering-action body.
        AlarmActionType type = AlarmActionType.fromOrdinal(readOrdinal(dis));

        if (type == AlarmActionType.NoAlarmAction) {
            return null;
        } else if (type == AlarmActionType.GroupAlarmAction) {
            GroupAlarmAction result = new GroupAlarmAction();

            short length = readLength(dis);
            // Each member is read recursively, so a member can itself be a group or a null action.
            AlarmAction[] actionList = new AlarmAction[length];
            for (int i = 0; i < length; i++) {
                actionList[i] = readAlarmAction(dis, null);
            }

            result.setAction(actionList);

            return result;
        } else if (type == AlarmActionType.AlarmTriggeringAction) {
            return readTriggeringAction(dis, null);
        } else {
            // Reached only for a tag outside the three action kinds. The stream is then out of
            // step with the writer.
            throw new ConfigException("[AlarmSpecConfig.deserialize] Unknow AlarmActionType=" + type.toString());
        }
    }

    /**
     * Writes the four transition flags in a fixed order (green2yellow, red2yellow, yellow2green,
     * yellow2red), then the nested Action, then the transition specs.
     */
    private void writeTriggeringAction(DataOutput dos, AlarmTriggeringAction action) {
        writeBoolean(dos, action.isGreen2yellow());
        writeBoolean(dos, action.isRed2yellow());
        writeBoolean(dos, action.isYellow2green());
        writeBoolean(dos, action.isYellow2red());

        writeAction(dos, action.getAction());

        AlarmTriggeringActionTransitionSpec[] specs = action.getTransitionSpecs();
        // Null transition specs are written as count 0 and read back as an empty array.
        if (specs == null) {
            writeLength(dos, 0);
            return;
        }

        writeLength(dos, specs.length);
        // Each transition spec is stored as a repeats flag followed by start and final state tags.
        for (AlarmTriggeringActionTransitionSpec spec : specs) {
            writeBoolean(dos, spec.isRepeats());
            writeEnum(dos, spec.getStartState());
            writeEnum(dos, spec.getFinalState());
        }
    }

    private AlarmTriggeringAction readTriggeringAction(DataInput dis, AlarmTriggeringAction action) {
        AlarmTriggeringAction result = new AlarmTriggeringAction();

        // The flags are read in the same order writeTriggeringAction wrote them. Swapping two
        // lines here would silently exchange transitions.
        result.setGreen2yellow(readBoolean(dis, false));
        result.setRed2yellow(readBoolean(dis, false));
        result.setYellow2green(readBoolean(dis, false));
        result.setYellow2red(readBoolean(dis, false));

        result.setAction(readAction(dis, null));

        short length = readLength(dis);
        AlarmTriggeringActionTransitionSpec[] specs = new AlarmTriggeringActionTransitionSpec[length];
        for (int i = 0; i < length; i++) {
            AlarmTriggeringActionTransitionSpec spec = new AlarmTriggeringActionTransitionSpec();
            spec.setRepeats(readBoolean(dis, false));

            short startOrdinal = readOrdinal(dis);
            // The start and final states share the entityStatuses table with event status. A
            // negative ordinal gives null.
            spec.setStartState(startOrdinal < 0 ? null : entityStatuses[startOrdinal]);

            short finalOrdinal = readOrdinal(dis);
            spec.setFinalState(finalOrdinal < 0 ? null : entityStatuses[finalOrdinal]);

            specs[i] = spec;
        }

        result.setTransitionSpecs(specs);

        return result;
    }

    /**
     * Tags and writes one of five concrete Action kinds. Any other subtype, including null,
     * reaches the ConfigException branch.
     */
    @SneakyThrows
    private void writeAction(DataOutput dos, Action action) {
        if (action instanceof CreateTaskAction) {
            writeEnum(dos, ActionType.Create);
            writeCreateTaskAction(dos, (CreateTaskAction) action);
        } else if (action instanceof MethodAction) {
            writeEnum(dos, ActionType.Method);
            writeMethodAction(dos, (MethodAction) action);
        } else if (action instanceof RunScriptAction) {
            writeEnum(dos, ActionType.RunScript);
            writeRunScriptAction(dos, (RunScriptAction) action);
        } else if (action instanceof SendEmailAction) {
            writeEnum(dos, ActionType.SendEmail);
            writeSendEmailAction(dos, (SendEmailAction) action);
        } else if (action instanceof SendSNMPAction) {
            writeEnum(dos, ActionType.SendSNMP);
            writeSendSnmpAction(dos, (SendSNMPAction) action);
        } else {
            throw new ConfigException("[AlarmSpecConfig.serialize] Unknow Action=" + action.toString());
        }
    }

    private Action readAction(DataInput dis, Action action) {
        // A tag outside the five known kinds makes this method return null and consume nothing
        // further.
        ActionType type = ActionType.fromOrdinal(readOrdinal(dis));

        Action result = null;
        if (type == ActionType.Create)
            result = readCreateTaskAction(dis, null);
        else if (type == ActionType.Method)
            result = readMethodAction(dis, null);
        else if (type == ActionType.RunScript)
            result = readRunScriptAction(dis, null);
        else if (type == ActionType.SendEmail)
            result = readSendEmailAction(dis, null);
        else if (type == ActionType.SendSNMP)
            result = readSendSnmpAction(dis, null);

        return result;
    }

    /**
     * Writes the task type id, then the cancelable flag.
     */
    private void writeCreateTaskAction(DataOutput dos, CreateTaskAction action) {
        writeString(dos, action.getTaskTypeId());
        writeBoolean(dos, action.isCancelable());
    }

    private CreateTaskAction readCreateTaskAction(DataInput dis, CreateTaskAction action) {
        CreateTaskAction result = new CreateTaskAction();

        result.setTaskTypeId(readString(dis, null));
        result.setCancelable(readBoolean(dis, false));

        return result;
    }

    /**
     * Writes the method name and the argument count. For each argument it then writes a type tag
     * followed by the value's toString text, and a null value writes only the Null tag with no
     * text. For example, Integer 42 becomes the Integer tag plus "42", which readMethodAction
     * turns back into Integer.valueOf("42"). A Double, or any type outside the seven handled,
     * raises ConfigException.
     */
    @SneakyThrows
    private void writeMethodAction(DataOutput dos, MethodAction action) {
        writeString(dos, action.getName());

        MethodActionArgument[] arguments = action.getArgument();
        if (arguments == null) {
            writeLength(dos, 0);
            return;
        }

        writeLength(dos, arguments.length);
        for (MethodActionArgument argument : arguments) {
            Object value = argument.getValue();
            if (value == null) {
                writeEnum(dos, ActionArgumentType.Null);
                // Skipping the text for null keeps the stream aligned with the reader, which reads
                // no string after a Null tag.
                continue;
            }

            if (value instanceof Boolean) {
                writeEnum(dos, ActionArgumentType.Boolean);
            } else if (value instanceof String) {
                writeEnum(dos, ActionArgumentType.String);
            } else if (value instanceof Byte) {
                writeEnum(dos, ActionArgumentType.Byte);
            } else if (value instanceof Short) {
                writeEnum(dos, ActionArgumentType.Short);
            } else if (value instanceof Integer) {
                writeEnum(dos, ActionArgumentType.Integer);
            } else if (value instanceof Long) {
                writeEnum(dos, ActionArgumentType.Long);
            } else if (value instanceof Float) {
                writeEnum(dos, ActionArgumentType.Float);
            } else {
                String msg = "[AlarmSpecConfig.serialize] Unknow method argument type '" + value + "'";
                throw new ConfigException(msg);
            }

            // the value itself is stored as text and parsed back by its type on read
            writeString(dos, value.toString());
        }
    }

    /**
     * For each argument, reads its tag and then parses the text with the boxed type's valueOf.
     * This restores the original Java type, not just the string.
     */
    private MethodAction readMethodAction(DataInput dis, MethodAction action) {
        MethodAction result = new MethodAction();

        result.setName(readString(dis, null));

        short length = readLength(dis);
        MethodActionArgument[] arguments = new MethodActionArgument[length];
        for (int i = 0; i < length; i++) {
            MethodActionArgument argument = new MethodActionArgument();
            ActionArgumentType argType = ActionArgumentType.fromOrdinal(readOrdinal(dis));

            if (argType == ActionArgumentType.Null) {
                argument.setValue(null);
            } else if (argType == ActionArgumentType.Boolean) {
                // Boolean.valueOf gives true only for the text "true", ignoring case. Text written
                // from a Boolean always round-trips.
                argument.setValue(Boolean.valueOf(readString(dis, null)));
            } else if (argType == ActionArgumentType.String) {
                argument.setValue(readString(dis, null));
            } else if (argType == ActionArgumentType.Byte) {
                argument.setValue(Byte.valueOf(readString(dis, null)));
            } else if (argType == ActionArgumentType.Short) {
                argument.setValue(Short.valueOf(readString(dis, null)));
            } else if (argType == ActionArgumentType.Integer) {
                argument.setValue(Integer.valueOf(readString(dis, null)));
            } else if (argType == ActionArgumentType.Long) {
                argument.setValue(Long.valueOf(readString(dis, null)));
            } else if (argType == ActionArgumentType.Float) {
                argument.setValue(Float.valueOf(readString(dis, null)));
            }

            arguments[i] = argument;
        }

        result.setArgument(arguments);
        return result;
    }

    private void writeRunScriptAction(DataOutput dos, RunScriptAction action) {
        writeString(dos, action.getScript());
    }

    private RunScriptAction readRunScriptAction(DataInput dis, RunScriptAction action) {
        RunScriptAction result = new RunScriptAction();

        result.setScript(readString(dis, null));

        return result;
    }

    /**
     * Writes the to list, cc list, subject and body as four strings in that order.
     */
    private void writeSendEmailAction(DataOutput dos, SendEmailAction action) {
        writeString(dos, action.getToList());
        writeString(dos, action.getCcList());
        writeString(dos, action.getSubject());
        writeString(dos, action.getBody());
    }

    private SendEmailAction readSendEmailAction(DataInput dis, SendEmailAction action) {
        SendEmailAction result = new SendEmailAction();

        result.setToList(readString(dis, null));
        result.setCcList(readString(dis, null));
        result.setSubject(readString(dis, null));
        result.setBody(readString(dis, null));

        return result;
    }

    /**
     * An SNMP action is identified by its tag alone. No body bytes are written, and
     * readSendSnmpAction reads none.
     */
    private void writeSendSnmpAction(DataOutput dos, SendSNMPAction action) {
    }

    private SendSNMPAction readSendSnmpAction(DataInput dis, SendSNMPAction action) {
        SendSNMPAction result = new SendSNMPAction();

        return result;
    }

}
