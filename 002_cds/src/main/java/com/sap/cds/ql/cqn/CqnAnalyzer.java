package com.sap.cds.ql.cqn;

import com.google.common.annotations.Beta;
import com.sap.cds.Cds4jServiceLoader;
import com.sap.cds.reflect.CdsModel;

import java.util.function.Supplier;

/**
 * Analyzes CQN statements. It acts as an adapter to an SPI
 * which allows to employ a set of query analyzers implemented by
 * {@link CqnAnalyzerSPI} and loaded using {@link Cds4jServiceLoader}.
 *
 */
public final class CqnAnalyzer {

	/**
	 * Loaded once when the class initialises and shared by every instance and by the static
	 * isCountQuery.
	 */
	private static final CqnAnalyzerSPI analyzer = Cds4jServiceLoader.load(CqnAnalyzerSPI.class);

	/**
	 * The model is fetched again on every analyze call, so a supplier may return a different model
	 * each time.
	 */
	private final Supplier<CdsModel> modelSupplier;

	private CqnAnalyzer(Supplier<CdsModel> modelSupplier) {
		this.modelSupplier = modelSupplier;
	}

	/**
	 * Checks whether <i>cqn</i> is a CQN count query.
	 *
	 * @param cqn the query to be checked (never <code>null</code>)
	 * @return <code>true</code>, if <i>cqn</i> is a count query, <code>false</code>
	 * otherwise
	 */
	public static boolean isCountQuery(CqnStatement cqn) {
		// Needs no model, so it can stay static.
		return analyzer.isCountQuery(cqn);
	}

	/**
	 * Creates a {@link CqnAnalyzer} for the specified {@link CdsModel}.
	 * @param model the Cds model
	 * @return a new given {@link CqnAnalyzer} instance
	 */
	public static CqnAnalyzer create(CdsModel model) {
		// The model is captured as is; later calls always see this same instance.
		return create(() -> model);
	}

	/**
	 * Creates a {@link CqnAnalyzer} with the specified {@link CdsModel} {@link Supplier}.
	 * @param modelSupplier the Cds model supplier
	 * @return a new given {@link CqnAnalyzer} instance
	 */
	public static CqnAnalyzer create(Supplier<CdsModel> modelSupplier) {
		return new CqnAnalyzer(modelSupplier);
	}

	public AnalysisResult analyze(CqnStructuredTypeRef cqn) {
		// The supplier is called once per analysis; a null model is passed to the SPI unchanged.
		return analyzer.analyze(modelSupplier.get(), cqn);
	}

	public AnalysisResult analyze(CqnSelect cqn) {
		return analyzer.analyze(modelSupplier.get(), cqn);
	}

	public AnalysisResult analyze(CqnUpdate cqn) {
		return analyzer.analyze(modelSupplier.get(), cqn);
	}

	public AnalysisResult analyze(CqnDelete cqn) {
		return analyzer.analyze(modelSupplier.get(), cqn);
	}

	/**
	 * Resolves the ref items of the query.
	 * @param query the query to be resolved
	 * @return the resolved ref items
	 */
	@Beta
	public Iterable<ResolvedRefItem> resolveRefItems(CqnSelect query) {
		return analyzer.resolveRefItems(modelSupplier.get(), query);
	}

	/**
	 * The SPI for implementing a CqnAnalyzer, loaded using {@link Cds4jServiceLoader}
	 */
	public interface CqnAnalyzerSPI {

		AnalysisResult analyze(CdsModel model, CqnStructuredTypeRef cqn);

		AnalysisResult analyze(CdsModel model, CqnSelect cqn);

		AnalysisResult analyze(CdsModel model, CqnUpdate cqn);

		AnalysisResult analyze(CdsModel model, CqnDelete cqn);

		/**
		 * Resolves the ref items of the query.
		 */
		Iterable<ResolvedRefItem> resolveRefItems(CdsModel model, CqnSelect query);

		/**
		 * Checks whether <i>cqn</i> is a CQN count query.
		 * @param cqn the query to be checked (never <code>null</code>)
		 * @return <code>TRUE</code>, if <i>cqn</i> is a count query, otherwise
		 *         <code>FALSE</code>
		 */
		boolean isCountQuery(CqnStatement cqn);

	}

}
