package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.ElementRef;
import com.sap.cds.ql.RefBuilder.RefSegment;
import com.sap.cds.ql.cqn.CqnReference;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Element reference whose segments, alias and type can be changed in place, as the deprecated
 * {@link com.sap.cds.ql.cqn.CompatibilityDefaults} methods expect; as() and type() change this
 * instance and return it.
 */
public class MutableElementRefImpl<T> extends AbstractValue<T> implements ElementRef<T> {

	private final List<RefSegment> segments;
	private String alias;

	public MutableElementRefImpl(List<RefSegment> segments) {
		this.segments = segments;
	}

	@Override
	public List<RefSegment> segments() {
		// The live list, so changes to it change this reference.
		return segments;
	}

	@Override
	public RefSegment rootSegment() {
		return segments.get(0);
	}

	@Override
	public RefSegment targetSegment() {
		return segments.get(segments.size() - 1);
	}

	@Override
	public String path() {
		return segments.stream().map(CqnReference.Segment::id).collect(Collectors.joining("."));
	}

	@Override
	public Optional<String> alias() {
		return Optional.ofNullable(alias);
	}

	@Override
	public String displayName() {
		return alias != null ? alias : lastSegment();
	}

	@Override
	public ElementRef<T> as(String alias) {
		this.alias = alias;
		return this;
	}

	@Override
	public String toJson() {
		Jsonizer cqn = Jsonizer.object("ref", segments);
		if (alias != null) {
			cqn.put("as", alias);
		}
		if (cdsType != null) {
			cqn.object("cast").put("type", cdsType);
		}
		return cqn.toJson();
	}

	@Override
	protected Jsonizer json() {
		// toJson() is overridden and builds the output itself.
		throw new UnsupportedOperationException();
	}

}
