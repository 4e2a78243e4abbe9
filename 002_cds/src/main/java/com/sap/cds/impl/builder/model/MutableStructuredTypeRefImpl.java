package com.sap.cds.impl.builder.model;

import com.sap.cds.impl.parser.token.Jsonizer;
import com.sap.cds.ql.RefBuilder.RefSegment;
import com.sap.cds.ql.StructuredTypeRef;
import com.sap.cds.ql.cqn.CqnReference;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Structured type reference whose segments and alias can be changed in place, as the deprecated
 * {@link com.sap.cds.ql.cqn.CompatibilityDefaults} methods expect; as() changes this instance and
 * returns it.
 */
public class MutableStructuredTypeRefImpl implements StructuredTypeRef {

	private final List<RefSegment> segments;
	private String alias;

	public MutableStructuredTypeRefImpl(List<RefSegment> segments) {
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
	public StructuredTypeRef as(String alias) {
		this.alias = alias;
		return this;
	}

	@Override
	public String toJson() {
		Jsonizer cqn = Jsonizer.object("ref", segments);
		if (alias != null) {
			cqn.put("as", alias);
		}
		return cqn.toJson();
	}

	@Override
	public String toString() {
		return toJson();
	}

}
